/*
 * Runs the app's main screen: eight page fragments share one content area beside a left sliding
 * menu, and the visible page is picked by a menu icon drawable id. onCreate builds the pages, then
 * either opens the preview page and starts a background login when a saved user with auto-save
 * exists, or shows the cloud page instead. Menu taps (selectItem), new intents, push events and
 * the back key all end in switchFragment, which turns an icon id into an array slot, adds that
 * fragment if needed and hides the rest. The shared fields currPosId and allowLandScape decide
 * back-key behaviour and whether landscape hides the status and action bars, and the right action
 * button's click listener is pointed at whichever page is showing.
 */
package com.jaldezo.monitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.FragmentWithListener;
import com.jaldezo.monitor.fragment.MenuFragment;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.update.PresnenterCallBack;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.ReceivePushMsg;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the menu fragment's item callback, so selectItem is invoked with the icon id and
 * title of the tapped menu entry.
 */
public class MainActivity extends SlidingFragmentActivity implements

		MenuFragment.SLMenuListOnItemClickListener {

	/**
	 * The extra holds a menu icon drawable id, not an index, and is read by onCreate and
	 * onNewIntent with the preview icon as the default.
	 */
	public final static String INTENT_KEY_PAGE_POS = "pos";
	/**
	 * Order is fixed: 0 global, 1 preview, 2 equipment, 3 playback, 4 alarm, 5 image, 6 cloud, 7
	 * set; switchFragment indexes it with the menu position plus one, so this order must stay
	 * aligned with the menu's order.
	 */
	private FragmentWithListener[] fragmentWithListeners = null;

	/**
	 * Holds the drawable id of the page on screen; the switch methods compare against it to skip a
	 * switch to the page already shown.
	 */
	private int currPosId = R.drawable.new_menu_preview;
	/**
	 * Read by onConfigurationChanged; set true by the preview and playback paths, false by the
	 * other page switches.
	 */
	private boolean allowLandScape = true;

	private SlidingMenu mSlidingMenu;
	private ImageButton btn_action_left;
	private ImageButton btn_action_right;
	/**
	 * Created with the activity on the main thread, so runnables posted from the login worker run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private TextView tv_title;
	MenuFragment menuFragment;
	/**
	 * Set by selectItem to the chosen page and then installed as the right button's click
	 * listener.
	 */
	private FragmentWithListener fragmentListener = null;
	private DialogUtil mPdWait;
	private boolean autoSave;
	/**
	 * Written by the login worker thread and read by the runnable it posts; the value indexes the
	 * login_result string array.
	 */
	private int loginResult;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate so fragments restored by the framework are removed
		// before the fresh menu and pages are added.
		this.resumeAllFragment(savedInstanceState);
		// Registration lets onEventMainThread receive push messages; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both login branches below assign currPosId again, so this value is replaced before
			// it is used for switching.
			currPosId = bundle.getInt(INTENT_KEY_PAGE_POS,
					R.drawable.new_menu_preview);
		}
		setTitle(getResources().getStringArray(R.array.nav_drawer_items)[0]);

		setContentView(R.layout.frame_content);

		this.initVersionCheck();

		// Tells the record version manager which record version type the configuration reports as
		// supported.
		RecordVersionManager.getInstance().setVersionType(
				AppPresenter.configure.CheckRecordSupportVersion());

		initSDK();
		setBehindContentView(R.layout.frame_left_menu);
		mPdWait = new DialogUtil(this);

		// The sliding menu is configured before initActionBar, which attaches open and close
		// listeners to mSlidingMenu.
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// With touch mode NONE the menu cannot be dragged open over the content; the left action
		// button and the home item toggle it instead.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The menu fragment must be created here because switchFragment and the title lookups
		// below query menuFragment.
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		menuFragment = new MenuFragment();
		fragmentTransaction.replace(R.id.left_menu, menuFragment)
				.commit();

		// The custom action bar layout has to be in place before initActionBar, which finds the
		// buttons and title inside getCustomView.
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		this.initActionBar();

		AppPreferences preferences = AppPreferences
				.getPreferences(this, "Settings");

		String userId = preferences.getStringPreferences("user", "");
		preferences.getStringPreferences("pwd", "");
		autoSave = preferences.getBooleanPreferences("autoSave", false);
		fragmentWithListeners = new FragmentWithListener[] { new FragmentGlobal(),
				new FragmentPreview(), new FragmentEquipment(),
				new FragmentPlayback(), new FragmentAlarm(),
				new FragmentImageMgr(), new FragmentCloud(), new FragmentSet()};
		boolean isHasLogin = true;
		// Auto-login needs both a non-empty saved user and the autoSave flag; a saved user with
		// autoSave false still lands on the cloud page.
		if (userId != null && userId.length() != 0 && autoSave) {
			currPosId = R.drawable.new_menu_preview;
			switchFragment(currPosId);
			allowLandScape = true;
			// Page fragments double as click listeners, so the right button's tap is handled by
			// the preview page.
			btn_action_right.setOnClickListener(fragmentWithListeners[1]);
		} else {
			//获取不到自动登陆标识，跳转到云账号主页上
			currPosId = R.drawable.new_menu_cloud;
			// The cloud page is added directly rather than through switchFragment, so none of the
			// other pages are added to the manager yet.
			this.getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragmentWithListeners[6], fragmentWithListeners[6].getClass().getName())
					.show(fragmentWithListeners[6]).commit();
			allowLandScape = false;
			btn_action_right.setOnClickListener(fragmentWithListeners[6]);
			btn_action_right.setVisibility(View.GONE);
			isHasLogin = false;
		}

		try {
			// The title is looked up by icon id; if the lookup throws, the action bar keeps the
			// first navigation title set earlier.
			String selectedTitle = menuFragment.getMenuTitles(currPosId);
			setTitle(selectedTitle);
			tv_title.setText(getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuFragment.selectPos(currPosId);
		// Login only runs on the auto-login branch; the cloud page path skips it.
		if(isHasLogin) {
			this.login();
		}

		Configuration cf = this.getResources().getConfiguration(); //获取设置的配置信息
		// The current configuration is applied by hand so the landscape rules hold from the first
		// frame.
		onConfigurationChanged(cf);

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Both services are started on every creation; starting a service that is already running
		// only delivers another start command.
		Intent serviceIntent = new Intent(this, BlockService.class);
		startService(serviceIntent);

		Intent flowServiceIntent = new Intent(this, FlowCountService.class);
		startService(flowServiceIntent);
	}

	/**
	 * Reads the push key from resources, initializes and starts the shared GlnkClient with
	 * automatic status updates; onDestroy releases it.
	 */
	private void initSDK() {
		String sdkKey = getResources().getString(R.string.push_sdk_key);
		GlnkClient gClient = GlnkClient.getInstance();
		gClient.init(getApplication(), "jaldezo", "20140909", "1234567890",
				101, 1);
		gClient.setStatusAutoUpdate(true);
		gClient.setAppKey(sdkKey);
		gClient.start();
	}

	/**
	 * Builds the update presenter and starts its version check.
	 */
	private void initVersionCheck() {
		UpDateApkPresenter presenter = new UpDateApkPresenter(this,
				new PresnenterCallBack() {

					@Override
					public void onAcivityResult(Object[] object) {

						int resultcode = (Integer) object[0];
						switch (resultcode) {

						default:
							break;
						}
					}
				});
		presenter.CheckVerson();

	}

	/**
	 * After recreation the fragment manager restores every added fragment. onCreate adds fresh
	 * pages and a fresh menu, so the restored ones are removed and only one page shows in the
	 * content area.
	 */
	private void resumeAllFragment(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if(fragments!=null && fragments.size()>0) {
				FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
				for(int i = fragments.size()-1;i>=0;i--){
					Fragment fragment = fragments.get(i);
					if(fragment != null){
						ft.remove(fragment);
						LogUtil.i("FreecamPro", "remove "+fragment.getClass().getName());
					}
				}

				ft.commit();
			}
		}
	}

	/**
	 * setIntent is needed so getIntent below returns the new intent rather than the one that first
	 * launched the activity.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e("", "onNewIntent");
		setIntent(intent);
		int switchPosId = getIntent().getIntExtra(INTENT_KEY_PAGE_POS,
				R.drawable.new_menu_preview);
		// Only the preview and alarm ids switch pages here.
		if (switchPosId == R.drawable.new_menu_preview) {
			this.switchLiveShow();
		}
		if (switchPosId == R.drawable.new_menu_alarm) {
			this.switchAlarmWindow();
		}
		// Assigned after the switch calls, because those methods compare the old currPosId to
		// decide whether a switch is needed.
		currPosId = switchPosId;
		LogUtil.v("FreecamPro", "onStart = switch pos "+switchPosId);
	}

	/**
	 * Does nothing when the alarm page is already showing; otherwise shows it, disables landscape
	 * and hides the right button while keeping its space (INVISIBLE).
	 */
	private void switchAlarmWindow() {
		if (currPosId != R.drawable.new_menu_alarm) {
			if (fragmentWithListeners[4] == null) {
				fragmentWithListeners[4] = new FragmentAlarm();
			}
			switchFragment(R.drawable.new_menu_alarm);

			allowLandScape = false;
			btn_action_right.setVisibility(View.INVISIBLE);
		currPosId = R.drawable.new_menu_alarm;

			try {
			String selectedTitle = menuFragment.getMenuTitles(currPosId);
			setTitle(selectedTitle);
			tv_title.setText(getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuFragment.selectPos(currPosId);
		}
	}

	/**
	 * Does nothing when no preferences object is returned or the saved user is empty; otherwise
	 * the network login runs on the thread pool and the result is handled on the UI thread.
	 */
	private void login() {
		Log.e("FreecamPro", "start Login...");
		final AppPreferences preferences = AppPreferences.getPreferences(this,
				"Settings");
		if (preferences != null) {
			final String user = preferences.getStringPreferences("user", "");
			final String pwd = preferences.getStringPreferences("pwd", "");
			if (user.length() != 0) {
				ThreadPoolUtil.execute(new Runnable() {

					@Override
					public void run() {
						Date date = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd-HH:mm:ss");
						String nowTime = formatter.format(date);

						BeanCollections.LoginBean loginBeanInstance = new BeanCollections.LoginBean();
						loginBeanInstance.plang = MonitorApp.getLanguage();
						loginBeanInstance.ua = user;
						loginBeanInstance.up = pwd;
						loginBeanInstance.token = AppPresenter.getPushToken();
						loginBeanInstance.ptype= MonitorApp.getPhoneType();
						// The session token is the user name followed by the current time, for
						// example user "bob" gives "bob" plus a yyyy-MM-dd-HH:mm:ss timestamp.
						loginBeanInstance.stoken = loginBeanInstance.ua
								+ nowTime;
						loginBeanInstance.ugps = "39.123001,116.000312";
						loginBeanInstance.flag = "1";
						loginResult = ProtocolInteractive.getInstance().login(
								loginBeanInstance,
								MainActivity.this.getApplicationContext());
						
						// already logged in elsewhere: log out and retry
						if (loginResult == 4) {
							Log.e("", "has login ,exit and relogin");
							ProtocolInteractive.getInstance().exit(user);
							loginResult = ProtocolInteractive.getInstance()
									.login(loginBeanInstance,
											MainActivity.this.getApplicationContext());
						}
						// The login bean is cleared here and set again on the UI thread only when
						// the result counts as success.
						AppPresenter.loginInstance = null;
						
						final BeanCollections.LoginBean forPush=loginBeanInstance;
						// Posting back is required because the toast, the wait dialog and resource
						// lookups must run on the UI thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Log.w("MainActivity", "loginResult : "
										+ loginResult);
								switch (loginResult) {
								// Results 1 and 5 are treated as success: the bean is kept for
								// later use and the push SDK is started.
								case 1:
								case 5:
									AppPresenter.loginInstance = forPush;
									PushSDKManager
											.PushStart(MonitorApp.AppContext);
									break;
								}
								mPdWait.dismiss();
								// A result of -1 is shown as entry 0; any other value is used
								// directly as the index, so login_result must have an entry for
								// every code the protocol can return.
								if (loginResult == -1) {
									loginResult = 0;
								}
								String errTxt = getResources().getStringArray(
										R.array.login_result)[loginResult];
								Toast toast = Toast
										.makeText(MainActivity.this, errTxt,
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				});
				// login runs on the main thread, so the posted runnable cannot execute until this
				// call returns, which guarantees the dialog is shown before dismiss is called.
				mPdWait.showDialog();
			}
		}
	}

	private void initActionBar() {
		btn_action_left = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.action_left_bto);
		// The left button toggles the sliding menu, since dragging is disabled.
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.toggle();
			}
		});

		btn_action_right = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.action_right_bto);
		btn_action_right
				.setImageResource(R.drawable.chanel_list_btn_selector);
		// Starts with an empty listener; each page switch installs the visible page as the
		// listener.
		btn_action_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		tv_title = (TextView) getActionBar().getCustomView().findViewById(
				R.id.action_title_text);
		tv_title.setText(getTitle());

		// Closing the menu restores the menu icon and lets the sensor choose the orientation
		// again, undoing the forced portrait applied while the menu was open.
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				btn_action_left.setImageResource(R.drawable.menu_selector);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});
		// Opening only swaps the icon; onConfigurationChanged checks isMenuShowing to keep the
		// screen in portrait while the menu is open.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				btn_action_left.setImageResource(R.drawable.left_menu_btn_sel);
			}
		});
	}

	/**
	 * Returns true for the two handled ids and defers everything else to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		case R.id.action_right_bto:
			if (mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showSecondaryMenu();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * The menu position is shifted by one to index the array, because slot 0 holds the global
	 * page; for example position 2 maps to slot 3, FragmentPlayback.
	 */
	private void switchFragment(int iconId) {
		int slot = menuFragment.getMenuPosition(iconId);
		slot += 1;

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		// Each page is added once, tagged with its class name, and afterwards only hidden or
		// shown, so its view state survives switches.
		if (!fragmentWithListeners[slot].isAdded()) {
			fragmentTransaction = fragmentTransaction
					.add(R.id.content,
							fragmentWithListeners[slot],
							fragmentWithListeners[slot].getClass().getName());
			LogUtil.i("FreecamPro", "add "+fragmentWithListeners[slot].getClass().getName() );
		}

		for (int index = 0; index < fragmentWithListeners.length; index++) {
			if (slot != index) {
				fragmentTransaction = fragmentTransaction
						.hide(fragmentWithListeners[index]);
			}
		}
		// commitAllowingStateLoss lets switches triggered by push events or new intents run after
		// the state has been saved without throwing.
		fragmentTransaction.show(fragmentWithListeners[slot])
				.commitAllowingStateLoss();

		// onShow is called right away, while the commit only schedules the transaction to run
		// later on the main thread.
		fragmentWithListeners[slot].onShow();
	}

	/**
	 * Used by the back key, push events and new intents; it does nothing when the preview page is
	 * already showing.
	 */
	public void switchLiveShow() {
		if (currPosId != R.drawable.new_menu_preview) {
			if (fragmentWithListeners[1] == null) {
				fragmentWithListeners[1] = new FragmentPreview();
			}

			switchFragment(R.drawable.new_menu_preview);

			allowLandScape = true;
			// The preview page takes back the right button, its channel-list icon and visibility,
			// which other pages may have changed.
			btn_action_right.setOnClickListener(fragmentWithListeners[1]);
			btn_action_right
					.setImageResource(R.drawable.chanel_list_btn_selector);
			btn_action_right.setVisibility(View.VISIBLE);
		currPosId = R.drawable.new_menu_preview;

			try {
			String selectedTitle = menuFragment.getMenuTitles(currPosId);
			setTitle(selectedTitle);
			tv_title.setText(getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuFragment.selectPos(currPosId);
		}
	}

	@Override
	public void selectItem(int iconId, String titleStr) {
		btn_action_right.setVisibility(View.VISIBLE);
		currPosId = iconId;
		allowLandScape = false;

		switch (iconId) {
		case R.drawable.new_menu_preview:
			if (fragmentWithListeners[1] == null) {
				fragmentWithListeners[1] = new FragmentPreview();
			}
			fragmentListener = fragmentWithListeners[1];
			allowLandScape = true;
			btn_action_right
					.setImageResource(R.drawable.chanel_list_btn_selector);
			break;
		case R.drawable.new_menu_alarm:
			if (fragmentWithListeners[4] == null) {
				fragmentWithListeners[4] = new FragmentAlarm();
			}
			fragmentListener = fragmentWithListeners[4];
			btn_action_right.setImageResource(R.drawable.delete);
			btn_action_right.setVisibility(View.VISIBLE);
			break;
		case R.drawable.new_menu_playback:
			if (fragmentWithListeners[3] == null) {
				fragmentWithListeners[3] = new FragmentPlayback();
			}
			fragmentListener = fragmentWithListeners[3];
			allowLandScape = true;
			btn_action_right
					.setImageResource(R.drawable.chanel_list_btn_selector);
			break;
		case R.drawable.new_menu_image:
			if (fragmentWithListeners[5] == null) {
				fragmentWithListeners[5] = new FragmentImageMgr();
			}
			fragmentListener = fragmentWithListeners[5];
			btn_action_right.setImageResource(R.drawable.device_edit_s);
			break;
		case R.drawable.new_menu_cloud:
			if (fragmentWithListeners[6] == null) {
				fragmentWithListeners[6] = new FragmentCloud();
			}
			fragmentListener = fragmentWithListeners[6];
			btn_action_right.setImageResource(R.drawable.server_china_selector);
			btn_action_right.setVisibility(View.GONE);
			break;
		case R.drawable.new_international_icon:
			if (fragmentWithListeners[0] == null) {
				fragmentWithListeners[0] = new FragmentGlobal();
			}
			fragmentListener = fragmentWithListeners[0];
			btn_action_right.setImageResource(R.drawable.device_add_selector);
			btn_action_right.setVisibility(View.GONE);
			break;
		case R.drawable.new_menu_set_equipment:

			if (fragmentWithListeners[2] == null) {
				fragmentWithListeners[2] = new FragmentEquipment();
			}
			fragmentListener = fragmentWithListeners[2];
			if (AppPresenter.loginInstance != null) {
				btn_action_right
						.setImageResource(R.drawable.device_add_selector);
				btn_action_right.setVisibility(View.VISIBLE);
			}else{
				btn_action_right.setImageResource(R.drawable.device_add_selector);
				btn_action_right.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.new_menu_set:
			if (fragmentWithListeners[7] == null) {
				fragmentWithListeners[7] = new FragmentSet();
			}
			fragmentListener = fragmentWithListeners[7];
			btn_action_right.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// After a page is chosen, the switch, button listener and title are applied together and
		// the menu is closed to reveal the content.
		if (fragmentListener != null) {
			switchFragment(currPosId);

			btn_action_right.setOnClickListener(fragmentListener);

			setTitle(titleStr);
			tv_title.setText(getTitle());
			mSlidingMenu.showContent();
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currPosId == R.drawable.new_menu_playback) {
				// While playback is running, leaving needs confirmation so the stop message is
				// posted before the page changes.
				boolean isPlaying = FragmentPlayback.isWinPlaying();

				if (isPlaying) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.App_Name))
							.setIcon(android.R.drawable.ic_lock_power_off)
							.setMessage(
									getString(R.string.kClosePlayDevice))
							.setPositiveButton(getString(R.string.kConfirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											AppPreferences preferences = AppPreferences
													.getPreferences(
															MainActivity.this,
															"Settings");
											if (preferences != null) {
												boolean autosave = preferences
														.getBooleanPreferences(
																"autoSave",
																false);
												// The isload flag mirrors autoSave, and without
												// autoSave the stored login bean is cleared as well.
												if (autosave) {
													preferences.saveBooleanPreferences(
															"isload", true);
												} else {
													preferences.saveBooleanPreferences(
															"isload", false);
													AppPresenter.loginInstance = null;
												}
											}
											EventBus.getDefault().post(
											new PlayInfoMessage(PlayInfoMessage.Stop_Back));
											MainActivity.this.switchLiveShow();
										}
									})
									.setNegativeButton(
											getString(R.string.kCancel), null)
									.show();
				} else {
					this.switchLiveShow();
				}
			} else if (currPosId != R.drawable.new_menu_preview) {
				this.switchLiveShow();
			} else {
				// On the preview page back asks whether to exit; confirming stores isload from
				// autoSave, posts the live stop message and finishes.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.App_Name))
						.setIcon(android.R.drawable.ic_lock_power_off)
						.setMessage(getString(R.string.kLogoutApp))
						.setPositiveButton(
								getString(R.string.kConfirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AppPreferences mAppPreferences = AppPreferences
												.getPreferences(
														MainActivity.this,
														"Settings");
										if (mAppPreferences != null) {
											boolean autoSave = mAppPreferences
													.getBooleanPreferences(
															"autoSave", false);
											if (autoSave) {
												mAppPreferences
														.saveBooleanPreferences(
																"isload", true);
											} else {
												mAppPreferences
														.saveBooleanPreferences(
																"isload", false);
											}
										}
										EventBus.getDefault().post(
												new PlayInfoMessage(PlayInfoMessage.Stop_Live));
										MainActivity.this.finish();
									}

								})
						.setNegativeButton(getString(R.string.kCancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Undoes the registration and SDK start made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		GlnkClient.getInstance().release();
		Log.d("FreecamPro", "prepare to end");
	}

	/**
	 * EventBus delivers this on the main thread by its naming convention; any push message brings
	 * the preview page to the front.
	 */
	public void onEventMainThread(ReceivePushMsg pushMsg) {
		this.switchLiveShow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait always shows the bars; landscape hides them only when the page allows it and
		// the menu is closed, otherwise portrait is forced, which brings another configuration
		// change back to portrait.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			ActivityUtil.hideStatusBar(this, false);
			getActionBar().show();
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (allowLandScape && !getSlidingMenu().isMenuShowing()) {
				getActionBar().hide();
				ActivityUtil.hideStatusBar(this, true);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				ActivityUtil.hideStatusBar(this, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the equipment page, takes its title from entry 2 of nav_drawer_items and points the
	 * right button at that page with the add icon.
	 */
	public void nativeLogin() {
		if (fragmentWithListeners[2] == null) {
			fragmentWithListeners[2] = new FragmentEquipment();
		}
		switchFragment(R.drawable.new_menu_set_equipment);
		allowLandScape = false;
		btn_action_right.setOnClickListener(fragmentWithListeners[2]);
		btn_action_right.setImageResource(R.drawable.device_add_selector);
		btn_action_right.setVisibility(View.VISIBLE);
		currPosId = R.drawable.new_menu_set_equipment;

		try {
			String selectedTitle = getResources().getStringArray(
					R.array.nav_drawer_items)[2];
			setTitle(selectedTitle);
			tv_title.setText(getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuFragment.selectPos(1);
	}
	
	/**
	 * currPosId is written into the saved state next to the fragment state under the key
	 * "currPosId".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currPosId", this.currPosId);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
