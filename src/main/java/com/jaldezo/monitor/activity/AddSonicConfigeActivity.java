/*
 * Sends the chosen Wi-Fi network name and password to a device as sound, and listens for the
 * device's answer. initData registers the Wi-Fi state receiver, switches Wi-Fi on or reads the
 * scan list, and builds one frequency table shared by the player and the recognizer.
 * startConfigure starts listening, schedules a 60-second timeout message and plays the encoded
 * credentials on a pool thread. The shared cycleNum ends that loop once cancel, answer, timeout or
 * onDestroy sets it to UPPER_LIMIT. The main-thread handler receives either the decoded answer or
 * the timeout, stops the recognizer and shows the result dialog.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.goolink.utils.ThreadPoolUtil;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class AddSonicConfigeActivity extends BaseActivity {
	private static final int HANDLER_OVER_TIME = 13;
	private static final int HANDLER_VOICE_STATE = 0;
	private static final int SLEEP_TIME = 20 * 1000;
	private static final int UPPER_LIMIT = 4;
	private static final int TIME = 60 * 1000;

	private Spinner ssid_SP;
	private EditText passwor_ET;
	private String ssid;

	private DialogUtil mDialogWait;
	private List<ScanResult> wifiList;
	private WifiInfo mWifiInfo;

	ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
			ToneGenerator.MAX_VOLUME);
	VoicePlayer player;
	VoiceRecognizer recognizer;

	static {
		System.loadLibrary("voiceRecog");
	}

	private WifiManager wifiManager;
	private wifiBroadcast broadcast;
	/**
	 * Holds the SSIDs in the same order as the spinner's adapter, so a selected position maps
	 * straight to a network name.
	 */
	private List<String> wifiStrList = new ArrayList<>();
	/**
	 * The pool thread's play loop runs while this is below UPPER_LIMIT. Writing UPPER_LIMIT from
	 * the main thread ends the loop after its current sleep.
	 */
	private int cycleNum = 1;
	private Handler scanHandler = new Handler();

	/**
	 * Confirming acts only when succeeded is true. On failure the button just closes the dialog
	 * and the screen stays open for another try.
	 */
	private void showAlerterDialog(final String gid, int title, int message,
			final boolean succeeded) {
		new AlertDialog.Builder(this)
				.setTitle(getString(title))
				.setMessage(getString(message))
				.setPositiveButton(getString(R.string.kConfirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (succeeded) {
									if (!isGidExist(gid)) {
										Intent intent = new Intent(
												AddSonicConfigeActivity.this,
												EquipmentInfoActivity.class);
										startActivity(intent);
									} else {
										ToastUtil.showToast(
												AddSonicConfigeActivity.this,
												R.string.kErrorDeviceExist);
									}
									// The result event is posted whether or not the device already
									// exists, so the add-device screen listening for it closes in
									// both cases. It goes out 500 ms later on a main-thread
									// handler, after this screen has finished.
									new Handler().postDelayed(
											new Runnable() {
												@Override
												public void run() {
													EventBus.getDefault()
															.post(new APConfigueResult(
																	gid));
												}
											}, 500);
									finish();
								}
							}
						}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sonic_confige);
		setTitle(getString(R.string.kAddDevice));
		// The custom action bar view must be set before initActionBar looks up its buttons.
		// initView must run before initData, whose Wi-Fi calls use the wait dialog and spinner
		// created there.
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		initView();
		initData();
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

	/**
	 * 初始化界面UI视图
	 */
	private void initView() {
		mDialogWait = new DialogUtil(this);
		ssid_SP = (Spinner) findViewById(R.id.ssid_spinner);
		passwor_ET = (EditText) findViewById(R.id.password_et);
		ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on wifiStrList matching the adapter's order, which scanWifi keeps by
				// swapping both in on the main thread.
				ssid = wifiStrList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		findViewById(R.id.btn_start_configure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String password = passwor_ET.getText().toString()
								.trim();
						// Only the trimmed password is checked; the entered password is sent
						// trimmed.
						if (password.equals("")) {
							ToastUtil.showToast(AddSonicConfigeActivity.this,
									R.string.kErrorDevicePasswordNull);
						} else {
							startConfigure(password);
						}
					}
				});
	}

	private void initData() {
		// Registered before Wi-Fi is switched on, so the enabled broadcast that triggers the first
		// scan is not missed.
		registerBroadCast();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = wifiManager.getConnectionInfo();
		// When Wi-Fi is off, no scan happens here. The receiver runs scanWifi once the enabled
		// state arrives.
		if (!wifiManager.isWifiEnabled())
			openWifi();
		else
			scanWifi();
		// 将系统音量设置为最大音量的80%
		autoSetAudioVolume();

		// sonic相关
		int[] freqs = new int[19];
		int baseFreq = 4000;
		// Builds 19 frequencies spaced 150 apart: 4000, 4150, and so on up to 4000 + 18 × 150 =
		// 6700. Player and recognizer get the same array.
		for (int i = 0; i < freqs.length; i++) {
			freqs[i] = baseFreq + i * 150;
		}

		player = new VoicePlayer();
		player.setFreqs(freqs);

		recognizer = new VoiceRecognizer(44100);
		recognizer.setFreqs(freqs);
		recognizer.setListener(new VoiceRecognizerListener() {
			@Override
			public void onRecognizeStart(float _soundTime) {
			}

			@Override
			public void onRecognizeEnd(float _soundTime, int _result,
					String _hexData) {
				// Only a result of 0 whose info type decodes to 3 is handled. Any other answer is
				// ignored and the timeout still runs.
				if (_result == 0) {
					byte[] hexData = _hexData.getBytes();
					if (DataDecoder.decodeInfoType(hexData) == 3) {
						String data = DataDecoder.decodeString(_result, hexData);
						// The decoded string goes to the main-thread handler as the gid, and the
						// handler updates the UI.
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_VOICE_STATE;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	private void startConfigure(final String password) {
		// The timeout equals three 20-second play rounds. cycleNum is reset here so a later
		// attempt plays again.
		recognizer.start();
		cycleNum = 1;
		handler.sendEmptyMessageDelayed(HANDLER_OVER_TIME, TIME);
		mDialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Ends the play loop and drops the pending timeout, so no timeout dialog follows a
				// cancel.
				cycleNum = UPPER_LIMIT;
				handler.removeMessages(HANDLER_OVER_TIME);
				recognizer.stop();
				mDialogWait.dismiss();
				ToastUtil.showToast(AddSonicConfigeActivity.this, "取消配置");
			}
		});
		mDialogWait.showDialog("开始配置...");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// With cycleNum starting at 1 and UPPER_LIMIT 4, the data plays at counts 1, 2 and
				// 3. That makes three plays, each followed by a 20 s sleep.
				while (cycleNum < UPPER_LIMIT) {
					player.play(
							DataEncoder.encodeSSIDWiFi(ssid, password),
							1, 200);
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
					++cycleNum;
				}
			}
		});
	}

	public void autoSetAudioVolume() {
		final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The cast truncates. A maximum of 15 gives 12, and a maximum of 7 gives 5.6, set as 5.
		// Flags 0 change the volume without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)( 0.8 * volume), 0);
	}

	private void openWifi() {
		// This dialog stays up until the receiver's delayed rescan dismisses it and scanWifi shows
		// its own.
		mDialogWait.showDialog("正在开启WIFI...");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				wifiManager.setWifiEnabled(true);
			}
		});
	}

	public boolean isGpsOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 返回开关状态
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network provider is on.
		return gps || network;
	}

	private void scanWifi() {
		mDialogWait.showDialog("扫描WiFi中...");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Only warns; the scan results are still read below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsOPen(AddSonicConfigeActivity.this)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(AddSonicConfigeActivity.this, "获取WIFI列表需要打开GPS开关");
						}
					});
				}

				// Reads the results the system already holds; no new scan is started here.
				wifiList = wifiManager.getScanResults();
				// Each scan fills a new list, handed to the spinner on the main thread, so a second
				// scan lists every network once and never changes the list the spinner shows.
				final List<String> scanned = new ArrayList<>();
				for (ScanResult li : wifiList) {
					// Networks with blank names are skipped.
					if (!li.SSID.trim().equals(""))
						scanned.add(li.SSID);
				}
				// Read again here, as Wi-Fi may have been switched on or connected since initData.
				mWifiInfo = wifiManager.getConnectionInfo();
				String connectedSSID = mWifiInfo != null ? mWifiInfo.getSSID() : null;
				// getSSID returns the name wrapped in quotes, and the first and last characters
				// are removed. For example, "Home" in quotes becomes Home. Anything else, such as
				// the <unknown ssid> placeholder while not connected, names no network to select.
				if (connectedSSID != null && connectedSSID.length() > 1
						&& connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
					connectedSSID = connectedSSID.substring(1,
							connectedSSID.length() - 1);
					// Moves the connected network to position 0, where the spinner's initial
					// selection falls. It is added even if the scan did not list it.
					scanned.remove(connectedSSID);
					scanned.add(0, connectedSSID);
				}
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddSonicConfigeActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						scanned);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wifiStrList = scanned;
						ssid_SP.setAdapter(adapter);
						mDialogWait.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Created on the main thread during field init, so its messages run on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_VOICE_STATE:
				String gid = (String) msg.obj;
				// Stops the play loop and removes the pending timeout so it cannot show a second
				// dialog later.
				cycleNum = UPPER_LIMIT;
				handler.removeMessages(HANDLER_OVER_TIME);
				mDialogWait.dismiss();
				showAlerterDialog(gid, R.string.kPrompt,
						R.string.kConfigureSuceed, true);
				break;
			case HANDLER_OVER_TIME: {
				cycleNum = UPPER_LIMIT;
				mDialogWait.dismiss();
				// Passed an empty gid with succeeded false, so confirming only closes the dialog.
				showAlerterDialog("", R.string.kPrompt,
						R.string.kConfigureTimeOut, false);
			}
				break;
			default:
				break;
			}
			// Runs after every message, so listening stops on an answer and on a timeout alike.
			recognizer.stop();
		};
	};

	private void registerBroadCast() {
		broadcast = new wifiBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(broadcast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration still running ends with the screen: the play loop stops and no timeout
		// or answer shows a dialog on the closed window.
		cycleNum = UPPER_LIMIT;
		handler.removeCallbacksAndMessages(null);
		mDialogWait.dismiss();
		// Matches the registration in initData.
		unregisterReceiver(broadcast);
		toneGenerator.release();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Carries the configured gid to AddSonicDeviceActivity, whose EventBus handler finishes that
	 * screen.
	 */
	public class APConfigueResult {
		public APConfigueResult(String Gid) {
			this.Gid = Gid;
		}
		public String Gid;
	}

	public class wifiBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int extraWifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				switch (extraWifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					// Waits 2 s after Wi-Fi reports enabled before rescanning. The check below
					// skips the rescan if the screen closed during that wait.
					scanHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed() && !isFinishing()) {
								mDialogWait.dismiss();
								scanWifi();
							}
						}
					}, 2000);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		recognizer.stop();
	}

	// 已经存在
	public boolean isGidExist(String gid) {
		BeanCollections mBeanCollections = MonitorApp.mBeanCollections;
		if (null != mBeanCollections.dlist) {
			for (BeanCollections.DeviceBean dbean : mBeanCollections.dlist) {
				// Compares case-insensitively against each known device number. A null device list
				// means no match.
				if (gid.equalsIgnoreCase(dbean.devno))
					return true;
			}
		}
		return false;
	}
}
