/*
 * Polls every 100 ms for the watched package at the top of the screen. When blocking is enabled
 * and the user has not unlocked, it shows the lock screen through BlockActivity.block. Any other
 * top result, including SCREEN_OFF, resets the unlock flag, so returning to the watched app asks
 * for the password again. Each tick also restarts BlockDamonService if it is not running, and
 * onDestroy starts this service again.
 */
package com.jaldezo.monitor.block;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BlockService extends Service {  
private Timer timer;
@Override  
public IBinder onBind(Intent intent) {  
return null;  
}  
  
@Override  
public int onStartCommand(Intent intent, int flags, int startId) {  
	return Service.START_STICKY;

}  
  
@Override  
public void onCreate() {  
	super.onCreate();  
	Log.i("BlockService","onCreate BlockService");
	
	startForeground(0, new Notification());
	
	TimerTask task = new TimerTask() {  
	@Override  
		public void run() {  
			//启动检测和锁屏
			String topPackageName = BlockActivity.getTopActivityPackageName(BlockService.this);
			// Built anew on each tick, so it reads whatever flags the activity last committed.
			BlockPreference blockPreference = new BlockPreference(BlockService.this);
			if (topPackageName.equals(BlockActivity.BLOCK_PACKAGE_NAME)) {
				//又打开了对应的界面
				if (blockPreference.isBlock()) {
					if (!blockPreference.isUnLock()) {
						BlockActivity.block(BlockService.this);
					}
				}
			}else {
				blockPreference.setUnLock(false);
			}
			if (!BlockActivity.isServiceWork(BlockService.this, "com.jaldezo.monitor.block.BlockDamonService")) {
				Intent i =new Intent(BlockService.this, BlockDamonService.class);  
				startService(i); 
			}
			}  
	};  
	timer = new Timer();  
	timer.schedule(task, 0, 100);  
}  

@Override  
public void onDestroy() {  
	timer.cancel();
	stopForeground(true);  
	Intent localIntent = new Intent(this, BlockService.class);  
	startService(localIntent);  
	}  
}
