/*
 * Shows a password screen over one watched package and provides the static helpers that the block
 * services poll. BlockService reads getTopActivityPackageName on every tick and, when the watched
 * package is on top, calls block. block either launches this activity or finishes the running
 * instance once it is no longer the top activity. The static instance, set in onCreate and cleared
 * in onDestroy, is what lets block tell those two cases apart. A correct password stores the
 * unlock flag, so the service stops launching the screen until the watched package leaves the
 * foreground.
 */
package com.jaldezo.monitor.block;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.gooclient.R;
import com.jaldezo.monitor.SystemStatusBarManager;

import java.util.List;

public class BlockActivity extends Activity implements View.OnClickListener{
	/**
	 * BlockService compares the top package against this name to decide whether to block.
	 */
	public static final String BLOCK_PACKAGE_NAME = "com.jaldezo.spccloud";
	//控制自身运行状态的标志
	private static BlockActivity instance = null;
	/**
	 * Created in onCreate; onClick checks the entered password against the stored one through it.
	 */
	BlockPreference blockPreference;
	EditText userNameText = null;
	EditText userPassText = null;
	Button submitButton = null;
	/**
	 * 作用：检测服务是否在运行中
	 * @param serviceName 服务类名
	 * */
	public static boolean isServiceWork(Context mContext, String serviceName) {  
		// Scans every running service the system reports and matches by full class name. An empty
		// list returns false at once, and the first match stops the loop.
		boolean isWork = false; 
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
		// Integer.MAX_VALUE asks for no cap on the number of entries returned.
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(Integer.MAX_VALUE);  
		if (myList.size() > 0) {  
			for (int i = 0; i < myList.size(); i++) {  
				String mName = myList.get(i).service.getClassName().toString();
				if (mName.equals(serviceName)) {  
					isWork = true;  
					break; 
				}  
			}  
			return isWork;  
		} else {
			return false;  
		}
	}  

	/**
	 * Returns the package of the top activity in the most recent task. While the screen is off it
	 * returns the marker SCREEN_OFF instead, so a dark screen is never read as the watched package
	 * being open; a SecurityException yields an empty string.
	 */
	public static String getTopActivityPackageName(Context context) {
		@SuppressWarnings("deprecation")
		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		String s;
		if (!pm.isScreenOn()) {
			s = "SCREEN_OFF";
		} else {
			try {
				ActivityManager localActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks(1) lists at most the single most recent task, and get(0) takes
				// it.
				ComponentName localComponentName = localActivityManager.getRunningTasks(1).get(0).topActivity;
				s = localComponentName.getPackageName();
			} catch (SecurityException e) {
				e.printStackTrace();
				s = "";
			}
		}
		return s;
	}

	/**
	 * Same lookup as getTopActivityPackageName but returns the top activity's class name, which
	 * block uses to see whether this screen is in front.
	 */
	public static String getTopActivityName(Context context) {
		@SuppressWarnings("deprecation")
		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		String s;
		if (!pm.isScreenOn()) {
			s = "SCREEN_OFF";
		} else {
			try {
				ActivityManager localActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName localComponentName = localActivityManager.getRunningTasks(1).get(0).topActivity;
				s = localComponentName.getClassName();
				Log.i("","名称:="+s);
			} catch (SecurityException e) {
				e.printStackTrace();
				s = "";
			}
		}
		return s;
	}
	/**
	 * Runs from BlockService's 100 ms timer, so it repeats while the watched package stays on top.
	 * With no live instance it starts this activity; NEW_TASK is needed because the caller is a
	 * service, and SINGLE_TOP reuses a copy already on top. With a live instance that has lost the
	 * top, the stale screen is finished, and a later call relaunches it once onDestroy has cleared
	 * instance.
	 */
	public static void block(Context context) {
		//执行命令关闭
		if (instance == null ){
			Intent intent = new Intent();
			intent.setClass(context, BlockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}else {
			// A SCREEN_OFF or empty result also differs from this class name, so in those cases
			// the instance is finished too.
			if (!getTopActivityName(context).equals("com.jaldezo.monitor.block.BlockActivity")) {
				instance.finish();
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishing the instance here switches block from launching the screen to checking it.
		instance = this;
		SystemStatusBarManager.setTranslucentStatus(this, true);
		setContentView(R.layout.activity_block);

		userNameText = (EditText) $(R.id.username);
		userPassText = (EditText) $(R.id.userpass);
		submitButton = (Button) $(R.id.loginbutton);
		submitButton.setOnClickListener(this);
		blockPreference = new BlockPreference(this);
	}
	@Override
	protected void onDestroy() {
		// Clearing the reference lets block launch a new screen once this one is gone.
		instance = null;
		super.onDestroy();
	}

	/**
	 * The cast targets whatever view type the call site assigns, so a mismatched type fails with a
	 * ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN); 
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME); 
		startActivity(i);
	}
	
	/**
	 * Behaves like the back key, sending the user to the home screen.
	 */
	public void onCancelPressed(View v) {
		onBackPressed();
	}
	
	/**
	 * Accepts only passwords of 1 to 10 characters before comparing; an 11-character entry, for
	 * example, shows the placeholder hint instead of being checked. On a match the unlock flag is
	 * stored and the screen closes, so BlockService skips blocking while the watched package stays
	 * on top.
	 */
	@Override
	public void onClick(View v) {
		//检查密码
		String password = userPassText.getText().toString();
		if(password.length() < 1 ){
			Toast.makeText(this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
		}else if(password.length() > 10){//密码长度约束
			Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
		}else if (blockPreference.isPasswordRight(password)) {
			BlockPreference blockPreference = new BlockPreference(this);
			blockPreference.setUnLock(true);
			this.finish();
		}else{
			Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
		}
	}
}
