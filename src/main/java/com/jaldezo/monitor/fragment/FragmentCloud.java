/*
 * Drives the cloud account screen: it switches between a sign-in panel and a signed-in panel,
 * keeps the remember-password choice in the "Settings" preferences, and runs login and logout
 * calls to ProtocolInteractive on background threads. Each worker thread posts its outcome through
 * mHandler, so views, preferences and the shared AppPresenter.loginInstance are changed on the
 * main thread. A non-null AppPresenter.loginInstance is what marks the session as signed in, and
 * setLoginLayout reads it on creation and whenever the fragment is shown again. EventBus
 * registration in onCreateView is paired with unregistration in onDestroyView, and the handlers
 * react to registration, password-recovery and password-change events posted from other screens.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;
import com.jaldezo.monitorpresenter.model.user.presenter.RegisterPresenter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every clickable view is routed to the single onClick below, and the loginThread and exitThread
 * fields let at most one login and at most one logout run at a time.
 */
public class FragmentCloud extends FragmentWithListener implements View.OnClickListener {

	private View rootView;
	private RelativeLayout rl_login_first;
	private RelativeLayout rl_login_second;

	Button btn_ezviz_login_login;
	Button btn_native_login_login;
	EditText ce_ezviz_login_account;
	EditText ce_ezviz_login_pwd;
	ImageView iv_ezviz_login_auto;
	LinearLayout ll_ezviz_login_reg;
	TextView tv_ezviz_login_forget;
	/**
	 * Mirrors the "autoSave" preference; after a successful login the password is written to
	 * preferences only while this is true, otherwise an empty string is stored under "pwd".
	 */
	private Boolean autoSave;
	private Thread loginThread = null;
	
	private Thread RegisterThread = null;
	
	private String savedName;
	private String savedPwd;
	
	private DialogUtil mPdWait;
	private Handler mHandler = new Handler();
	/**
	 * Written by the login worker and read in the posted runnable, where it is also the index into
	 * R.array.login_result, so each code that reaches the toast needs a matching array entry.
	 */
	private int loginResult = -1; // -1未操作，0--失败，1--成功，4--手机账户已登录
	
	private LinearLayout password_updatepwd;
	private LinearLayout password_requestion;
	
	Button bt_exit;
	private Thread exitThread = null;
	/**
	 * Set by the logout worker; a value still at -1 when the result is handled is folded into 0.
	 */
	private int exitResult = -1; // -1操作,1--成功，失败--0

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_login, container, false);

		ce_ezviz_login_account = (EditText) rootView
				.findViewById(R.id.ce_ezviz_login_account);
		ce_ezviz_login_pwd = (EditText) rootView
				.findViewById(R.id.ce_ezviz_login_pwd);
		iv_ezviz_login_auto = (ImageView) rootView
				.findViewById(R.id.iv_ezviz_login_auto);

		btn_ezviz_login_login = (Button) rootView
				.findViewById(R.id.btn_ezviz_login_login);
		btn_native_login_login = (Button) rootView
				.findViewById(R.id.btn_native_login_login);
		ll_ezviz_login_reg = (LinearLayout) rootView
				.findViewById(R.id.ll_ezviz_login_reg);
		tv_ezviz_login_forget = (TextView) rootView
				.findViewById(R.id.tv_ezviz_login_forget);

		rl_login_first = (RelativeLayout) rootView
				.findViewById(R.id.rl_login_first);
		rl_login_second = (RelativeLayout) rootView
				.findViewById(R.id.rl_login_second);
		password_updatepwd = (LinearLayout) rootView
				.findViewById(R.id.password_updatepwd);
		password_requestion = (LinearLayout) rootView
				.findViewById(R.id.password_requestion);
		bt_exit = (Button) rootView.findViewById(R.id.bt_exit);
		iv_ezviz_login_auto.setOnClickListener(this);
		btn_ezviz_login_login.setOnClickListener(this);
		ll_ezviz_login_reg.setOnClickListener(this);
		btn_native_login_login.setOnClickListener(this);
		tv_ezviz_login_forget.setOnClickListener(this);
		password_updatepwd.setOnClickListener(this);
		password_requestion.setOnClickListener(this);
		bt_exit.setOnClickListener(this);

		// The stored choice is read first so the checkbox image matches it, and the saved user and
		// password are filled in only when autoSave is on.
		AppPreferences appPreferences = AppPreferences.getPreferences(
				getActivity(), "Settings");

		autoSave = appPreferences.getBooleanPreferences("autoSave", false);

		if (autoSave) {
			iv_ezviz_login_auto
					.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			savedName = appPreferences.getStringPreferences("user", "");
			savedPwd = appPreferences.getStringPreferences("pwd", "");
			ce_ezviz_login_account.setText(savedName);
			ce_ezviz_login_pwd.setText(savedPwd);
		} else {
			iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);
		}

		mPdWait = new DialogUtil(getActivity());
		// Paired with the unregister in onDestroyView, so the onEventMainThread handlers only run
		// while this view exists.
		EventBus.getDefault().register(this);
		// A non-null loginInstance shows rl_login_second; otherwise the sign-in panel
		// rl_login_first is shown.
		setLoginLayout(AppPresenter.loginInstance != null);

		return rootView;
	}

	/**
	 * Exactly one of the two panels is visible after each call.
	 */
	private void setLoginLayout(boolean isLogin) {
		if (isLogin) {
			rl_login_first.setVisibility(View.GONE);
			rl_login_second.setVisibility(View.VISIBLE);
		} else {
			rl_login_first.setVisibility(View.VISIBLE);
			rl_login_second.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted before both login and logout so that live and playback views stop before the session
	 * changes.
	 */
	private void closeLiveAndBack() {
		EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
		EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Back));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// rootView is null until onCreateView has run, so the check keeps the panels from being
		// touched before they exist.
		if (!hidden && null != rootView) {
			setLoginLayout(AppPresenter.loginInstance != null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_updatepwd:

			// The current field contents, not the stored preferences, are passed under the
			// savedName and savedPwd keys.
			Intent intent = new Intent();
			intent.setClass(getActivity(), UpdatePasswordActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("savedName", ce_ezviz_login_account.getText()
					.toString());
			bundle.putString("savedPwd", ce_ezviz_login_pwd.getText()
					.toString());

			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.password_requestion:

			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), ReQuestionActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("savedName", ce_ezviz_login_account.getText()
					.toString());
			bundle1.putString("savedPwd", ce_ezviz_login_pwd.getText()
					.toString());
			intent2.putExtras(bundle1);
			startActivity(intent2);
			break;

		case R.id.bt_exit:
			logout();
			break;
		case R.id.ll_ezviz_login_reg:
			Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent1);
			break;
		// Flips the image and the flag together and persists at once, so the choice is kept even
		// if no login follows.
		case R.id.iv_ezviz_login_auto:
			if (autoSave) {
				iv_ezviz_login_auto
						.setBackgroundResource(R.drawable.cloud_checkbox);
			} else {
				iv_ezviz_login_auto
						.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			}
			autoSave = !autoSave;
			AppPreferences appPreferences = AppPreferences.getPreferences(
					getActivity(), "Settings");
			if (appPreferences != null) {
				appPreferences.saveBooleanPreferences("autoSave", autoSave);
			}
			break;

		case R.id.tv_ezviz_login_forget:
			startActivity(new Intent(getActivity(), FindPwdActivity.class));
			break;

		case R.id.btn_ezviz_login_login:
			validInputTryLogin();
			break;

		case R.id.btn_native_login_login:
			// The cast requires the host activity to be a MainActivity.
			MainActivity parentActivity = (MainActivity) getActivity();
			parentActivity.nativeLogin();
			break;

		}
	}

	// logout
	private void logout() {
		// The empty branch means a second tap is ignored while a logout is still running.
		if (exitThread != null && exitThread.isAlive()) {

		} else {
			closeLiveAndBack();
			LogUtil.v("FreecamPro", "begin to updateQuestion");
			exitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The account comes from loginInstance, so logout needs a signed-in session;
					// the exit call blocks this worker thread, not the UI.
					String userAccount = AppPresenter.loginInstance.ua;
					exitResult = ProtocolInteractive.getInstance().exit(
							userAccount);
					// mHandler was created with the fragment on the main thread, so the posted
					// block runs there and may touch views.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mPdWait.dismiss();
							LogUtil.v("FreecamPro", "exitResult=" + exitResult);
							// -1 means the call never set a result, and it is treated as failure.
							if (exitResult == -1) {
								exitResult = 0;
							}
							if (exitResult == 1) {
								setLoginLayout(false);
								// Clearing the session, the device list and the push service
								// together signs the app out; the password and autoSave preference
								// are also wiped so the next start does not refill them.
								AppPresenter.loginInstance = null;
								MonitorApp.mBeanCollections.dlist = null;

								PushSDKManager.PushSTop(MonitorApp.AppContext);
								ce_ezviz_login_pwd.setText("");

								iv_ezviz_login_auto
										.setBackgroundResource(R.drawable.cloud_checkbox);

								AppPreferences appPreferences = AppPreferences
										.getPreferences(getActivity(),
												"Settings");
								autoSave = false;
								if (appPreferences != null) {
									appPreferences.saveStringPreferences(
											"pwd", "");
									appPreferences.saveBooleanPreferences(
											"autoSave", autoSave);
								}
							} else {
								AppPresenter.showMessage(R.string.kFail);
							}
						}
					});
				}
			});
			exitThread.start();
			// The wait dialog is shown after the thread starts and is dismissed only by the posted
			// result block.
			mPdWait.showDialog();
		}
	}

	/**
	 * Checks run on trimmed text: an empty account, or a password shorter than 6 or longer than 12
	 * characters, stops here with a message; for example "abc12" (5 characters) is rejected and
	 * "abc123" (6) passes.
	 */
	private void validInputTryLogin() {
		String account = ce_ezviz_login_account.getText().toString().trim();
		if (account.length() < 1) {
			AppPresenter.showMessage(R.string.NewLoginInputUserName);
			return;
		}
		String password = ce_ezviz_login_pwd.getText().toString().trim();
		if (password.length() < 6 || password.length() > 12) {
			AppPresenter.showMessage(R.string.kSP7PasswordLengthLimit);
			return;
		}
		login(account, password, autoSave);

	}

	/**
	 * The message differs depending on whether someone is already signed in; confirming copies the
	 * new credentials into the fields and logs in with them.
	 */
	public void onEventMainThread(final RegisterPresenter.RegisterSucc result) {
		String loginMessage;
		if (AppPresenter.loginInstance == null) {
			loginMessage = getString(R.string.kRegisterSucc_LoginNow);
		} else {
			loginMessage = getString(R.string.kRegisterSucc_LoginNow_WithNewAccount);
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.App_Name))
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setMessage(loginMessage)
				.setPositiveButton(getString(R.string.kConfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ce_ezviz_login_account.setText(result.user);
								ce_ezviz_login_pwd.setText(result.pwd);
								iv_ezviz_login_auto
										.setBackgroundResource(R.drawable.cloud_checkbox_sel);
								// The local flag is forced on, while result.autoSave is what is
								// passed to login.
								autoSave = true;
								login(result.user, result.pwd, result.autoSave);
							}
						})
				.setNegativeButton(getString(R.string.kCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Only res == 1 shows a dialog, with the returned password appended to the message text.
	 */
	public void onEventMainThread(final BeanCollections.FindPwdResult res) {
		if (res.res == 1) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.App_Name))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(
							getString(R.string.NewDialogPassword) + res.Password)
					.setPositiveButton(getString(R.string.NewDialogYes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	public void onEventMainThread(
			final UpdatePasswordActivity.UpdatePasswordResult resultMsg) {
		// Confirming after a successful password change logs out and clears the password field, so
		// the old password is not reused.
		if (resultMsg.result == UpdatePasswordActivity.UpdatePasswordResult.SUCCEED) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(R.string.kPrompt);
			dialog.setMessage(R.string.kpwdmodifysuccess);
			dialog.setPositiveButton(R.string.NewDialogYes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
							ce_ezviz_login_pwd.setText("");
						}
					});
			dialog.show();
		}
	}

	/**
	 * Hides the keyboard, then builds the request from the current text fields; empty text shows a
	 * warning dialog and a login already in flight makes the call a no-op.
	 */
	private void login(String account, String password, boolean savedPassword) {
		closeLiveAndBack();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getCurrentFocus();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		String user = ce_ezviz_login_account.getText().toString();
		String pwd = ce_ezviz_login_pwd.getText().toString();
		if (user.length() == 0 || pwd.length() == 0) {
			invalidUserPwdWarning();
			return;
		}
		// Returning before the wait dialog is shown means a repeated tap neither starts a second
		// thread nor stacks dialogs.
		if (null != loginThread && loginThread.isAlive()) {
			return;
		}
		loginThread = new Thread() {
			@Override
			public void run() {
				// stoken is the account followed by this timestamp in yyyy-MM-dd-HH:mm:ss form, so
				// account "alice" gives "alice" plus a 19-character stamp.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-HH:mm:ss");
				String currentTime = sdf.format(date);

				final BeanCollections.LoginBean loginBeanInstance = new BeanCollections.LoginBean();
				loginBeanInstance.plang = MonitorApp.getLanguage();
				loginBeanInstance.ua = ce_ezviz_login_account.getText()
						.toString();
				loginBeanInstance.up = ce_ezviz_login_pwd.getText().toString();
				loginBeanInstance.token = AppPresenter.getPushToken();
				loginBeanInstance.ptype = MonitorApp.getPhoneType();
				loginBeanInstance.stoken = loginBeanInstance.ua + currentTime;
				loginBeanInstance.ugps = "39.123001,116.000312";
				loginBeanInstance.flag = "1";

				loginResult = ProtocolInteractive.getInstance().login(
						loginBeanInstance, getActivity());
				// Code 4 triggers one exit for the account and a single retry, and whatever the
				// retry returns is final; for example 4 followed by 1 ends as success.
				if (loginResult == 4) {
					Log.v("FreecamPro", "has login ,exit and relogin");
					// 账号已登录
					ProtocolInteractive.getInstance().exit(
							ce_ezviz_login_account.getText().toString());
					loginResult = ProtocolInteractive.getInstance().login(
							loginBeanInstance, getActivity());
				}
				// 清除
				AppPresenter.loginInstance = null;
				// loginInstance stays null until the posted block sees code 1 or 5, so the session
				// is only set on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while the worker was blocked, and
						// then getActivity returns null and resources are unavailable.
						if (!isAdded()) {
							return;
						}
						switch (loginResult) {
						// Codes 1 and 5 both count as success: the user, password and autoSave
						// flag are stored, then the session is set, the live view is opened and
						// push starts.
						case 1:// 成功
						case 5:

							AppPreferences appPreferences = AppPreferences
									.getPreferences(getActivity(), "Settings");
							if (appPreferences != null) {
								appPreferences.saveStringPreferences("user",
										ce_ezviz_login_account.getText()
												.toString());
								appPreferences.saveStringPreferences("pwd",
										autoSave ? ce_ezviz_login_pwd.getText()
												.toString() : "");
								appPreferences.saveBooleanPreferences(
										"autoSave", autoSave);
							}

							AppPresenter.loginInstance = loginBeanInstance;
							MainActivity parentActivity = (MainActivity) getActivity();
							parentActivity.switchLiveShow();
							PushSDKManager.PushStart(MonitorApp.AppContext);
							break;
						}
						// Runs for every outcome, so the visible panel always matches the session.
						setLoginLayout(AppPresenter.loginInstance != null);
						mPdWait.dismiss();
						if (loginResult == -1) {
							loginResult = 0;
						}

						// loginResult indexes the array directly; for example 0 picks the first
						// entry and 1 the second.
						String msg = getResources().getStringArray(
								R.array.login_result)[loginResult];

						Toast toast = Toast.makeText(getActivity(), msg,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				});
			}
		};
		loginThread.start();
		mPdWait.showDialog();

	}

	/**
	 * 无效账号密码警告
	 * */
	private void invalidUserPwdWarning() {

		// A single-button prompt whose handler does nothing beyond letting the dialog close.
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.kPrompt))
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setMessage(getString(R.string.kUserPwdIsNull))
				.setPositiveButton(getString(R.string.kConfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).show();

	}
}
