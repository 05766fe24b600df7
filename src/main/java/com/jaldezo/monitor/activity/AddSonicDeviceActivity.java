/*
 * Entry screen for adding a device by sound. A button opens AddSonicConfigeActivity, and onResume
 * closes this screen with a message when audio recording permission is missing. The screen stays
 * registered on EventBus from onCreate to onDestroy and finishes itself when the configuration
 * screen posts its result.
 */
package com.jaldezo.monitor.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.base.tools.PermissionsChecker;

import de.greenrobot.event.EventBus;

/**
 * 添加声波设备视图
 * 
 */
public class AddSonicDeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sonic_device);
		setTitle(getString(R.string.kAddDevice));
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		// Registered for the whole life of the screen: the result comes while the add screen
		// it opens is on top and this one is paused.
		EventBus.getDefault().register(this);
		// 开始声波配置的UI
		findViewById(R.id.btn_add_sonic_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(AddSonicDeviceActivity.this,
								AddSonicConfigeActivity.class));
					}
				});
	}

	private void initActionBar() {
		View rightBtn = getActionBar().getCustomView().findViewById(
				R.id.action_right_bto);
		rightBtn.setVisibility(View.INVISIBLE);
		ImageButton btn_action_left = (ImageButton) getActionBar()
				.getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so permission removed while another screen was on top also
		// closes this one.
		if (PermissionsChecker.lacksPermission(AddSonicDeviceActivity.this, Manifest.permission.RECORD_AUDIO)) {
			final String message = getResources().getString(
					R.string.kNoRecordPermission);
			AppPresenter.showMessage(message);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no event reaches a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this method by its name on the main thread for each posted APConfigueResult.
	 * The event is posted while this screen is paused underneath the configuration screen.
	 */
	public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult event) {
		if (event.Gid != null) {
			Log.i("", "finish AddSonicDeviceActivity");
			AddSonicDeviceActivity.this.finish();
		}
	}
}
