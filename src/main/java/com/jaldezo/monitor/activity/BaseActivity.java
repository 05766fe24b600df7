/*
 * Base class for the app's screens. Its onCreate sets up and starts the GlnkClient singleton with
 * the app key from resources before the platform onCreate runs. onPause and onResume report each
 * screen to the analytics agent.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaldezo.goolink.R;
import com.umeng.analytics.MobclickAgent;

import glnk.client.GlnkClient;

public class BaseActivity extends Activity {

	public GlnkClient gClient;

	/**
	 * Subclasses call this first, so the client is already started when their own setup runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		String key = getResources().getString(R.string.push_sdk_key);
		gClient = GlnkClient.getInstance();
		gClient.init(this.getApplication(), "jaldezo", "20140909", "1234567890", 101, 1);
		gClient.setStatusAutoUpdate(true);
		gClient.setAppKey(key);// 设置appkey
		gClient.start();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
