/*
 * Lets a user recover a password by phone: it checks the entered number, asks SMSSDK for an SMS
 * verification code, and shows a 60-second countdown before a resend. On submit, a background
 * thread checks the code against the SMS verify service and then fetches the password. That thread
 * shares the account, verifyCode, getPwdResult and pwdValue fields with the click handler. It
 * posts its outcome back through mHandler, which dismisses the wait dialog and shows a toast. The
 * SMS event handler and the EventBus registration made in onCreate are undone in onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.util.AccountUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

public class GetPwdforphoneActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	private ImageButton btn_title_left;
	private TextView tv_top_title;
	private TextView txt_get_verify, txt_verify_repeat;
	private Button btn_title_right;
	private LinearLayout verify_code_layout;
	private EditText et_user_name, et_verify;
	private Button btn_get_pwd;
	private TextView tv_region_modify;
	/**
	 * While false, the phone path is taken: an SMS code is requested and must pass
	 * checkVerifiedCode before the password is fetched.
	 */
	private boolean isEmailUser = false;
	/**
	 * Holds the running lookup; getPwd starts a new one only when none is alive, so taps while a
	 * request is pending are ignored.
	 */
	private Thread getPwdThread = null;
	private Handler mHandler = new Handler();
	private DialogUtil mPdWait;

	private int registerResult = -1;
	public static final int VERFIED_ERR = 100;
	public static final int REGION_SELECT = 1;
	/**
	 * A value of -1 means no result; it is turned into 0 before it picks an entry from the
	 * get_pwd_result string array.
	 */
	private int getPwdResult = -1;
	private String pwdValue = "";
	private String username;
	private String account;
	private String pwd;
	private String verifyCode;
	private String emailGetVerifyCode;
	private MyCount verifyCountDown;
	private EventHandler smsEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd_phone);
		Intent intent = getIntent();
		// The launching Intent must carry extras; getExtras() returns null without them and this
		// line would throw.
		username = intent.getExtras().getString("username");

		initView();
		EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);

		initSDK();
	}

	private void initView() {

		tv_top_title = (TextView) findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kGetPwd));

		btn_title_left = (ImageButton) findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		btn_get_pwd = (Button) findViewById(R.id.btn_get_pwd);
		btn_get_pwd.setOnClickListener(this);
		tv_region_modify = (TextView) findViewById(R.id.tv_region_modify);
		tv_region_modify.setOnClickListener(this);
		et_user_name = (EditText) findViewById(R.id.et_user_name);

		et_verify = (EditText) findViewById(R.id.et_verify);
		txt_get_verify = (TextView) findViewById(R.id.txt_get_verify);
		txt_verify_repeat = (TextView) findViewById(R.id.txt_verify_repeat);
		txt_get_verify.setOnClickListener(this);
		txt_verify_repeat.setOnClickListener(this);
		verify_code_layout = (LinearLayout) findViewById(R.id.verify_code_layout);

		// 60000 ms in total with 1000 ms ticks gives a 60-second resend window.
		verifyCountDown = new MyCount(60000, 1000);

		et_user_name.setText(username);
	}

	private void initSDK() {
		SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
		// Built on the main thread with this activity as callback, so SMSSDK results from
		// afterEvent reach handleMessage on the UI thread, with event in arg1, result in arg2 and
		// data in obj.
		final Handler handler = new Handler(this);
		smsEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(smsEventHandler);
	}

	@Override
	public boolean handleMessage(Message arg0) {
		// Returns false, so SMS events arrive here but are not acted on.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.txt_get_verify:
			account = et_user_name.getText().toString();
			if (!AccountUtil.isMobileNO(account)) {
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo),
						Toast.LENGTH_SHORT).show();
			} else {
				txt_get_verify.setText(getString(R.string.kSentAgain));
				verifyCountDown.start();

				txt_verify_repeat.setVisibility(View.VISIBLE);
				txt_get_verify.setVisibility(View.GONE);
				if (!isEmailUser) {
					// Zone "86" is fixed and matches the zone sent to the verify service in
					// checkVerifiedCode.
					SMSSDK.getVerificationCode("86", account, null);
				}
			}
			break;
		case R.id.btn_get_pwd:
			account = et_user_name.getText().toString();
			if (!AccountUtil.isMobileNO(account)) {
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo),
						Toast.LENGTH_SHORT).show();
			} else {
				verifyCode = et_verify.getText().toString();
				if (verifyCode == null || verifyCode.length() == 0) {
					Toast.makeText(this, getString(R.string.kVerifyCodeNotNull),
							Toast.LENGTH_SHORT).show();
				} else {
					getPwd();
				}
			}
			break;
		}
	}

	// 检查验证码是否正确，只有在是手机号登录，并且输入验证码的情况下才需要验证此验证码
	private boolean checkVerifiedCode() {
		String result = null;
		boolean return_result = false;
		try {
			final String urlSMS = MonitorApp.getSmsVerifyURl();
			String parasSMS = "appkey=" + MonitorApp.APPKEY + "&" + "phone="
					+ account + "&" + "zone=" + "86" + "&" + "code="
					+ verifyCode;
			LogUtil.v("FreecamPro", "verify phone=" + account);
			result = ProtocolUtil.requestData(urlSMS, parasSMS);
			// Success is found by substring match on the raw response: only a body containing
			// {"isQuery":200} counts. Any other body, or any exception from the request, yields
			// false.
			if (result.contains("{\"isQuery\":200}")) {
				return_result = true;
			} else {
				return_result = false;
			}
			LogUtil.v("FreecamPro", "result = " + result + " return "
					+ return_result);

		} catch (Exception e) {
			LogUtil.v("FreecamPro", "err = " + e.getMessage());
			return_result = false;

		}
		return return_result;
	}

	private void getPwd() {
		if (getPwdThread == null || !getPwdThread.isAlive()) {
			LogUtil.v("FreecamPro", "begin to get pwd");
			getPwdThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Email users skip the SMS check. Phone users must pass checkVerifiedCode, a
					// blocking network call, which is why it runs on this thread.
					if (isEmailUser || checkVerifiedCode()) {
						String pwd = null;
						if (isEmailUser) {
							getPwdResult = ProtocolInteractive.getInstance()
									.fetchPwdByEmail(account);
						} else {
							StringBuilder sb = new StringBuilder();
							// fetchPwdByPhone fills sb with the recovered password, which is
							// copied to pwdValue for the UI runnable to read.
							getPwdResult = ProtocolInteractive.getInstance()
									.fetchPwdByPhone(account, sb);
							pwdValue = sb.toString();
						}
						LogUtil.v("FreecamPro", "result=" + getPwdResult
								+ " pwd=" + pwd);
						// mHandler was created with the activity on the main thread, so the dialog
						// and toast are touched only from the UI thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mPdWait.dismiss();
								if (getPwdResult == -1) {
									getPwdResult = 0;
								}
								String[] get_pwd = getResources()
										.getStringArray(R.array.get_pwd_result);
								// The result code is used directly as an index, so a result of 1
								// picks entry 1; any code outside the array's range would throw
								// here.
								String message = get_pwd[getPwdResult];
								// Only a successful phone lookup appends the password, shown as
								// the kPassword label, a colon and pwdValue.
								if (getPwdResult == 1 && !isEmailUser) {
									message += getString(R.string.kPassword)
											+ ":" + pwdValue;
								}
								Toast toast = Toast.makeText(
										GetPwdforphoneActivity.this, message,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mPdWait.dismiss();
								AppPresenter.showMessage("Invalid Verify Code");
							}
						});
					}

				}
			});
			getPwdThread.start();
			// Safe ordering: the dismiss is posted to the main thread, so it cannot run before
			// this show completes on that same thread.
			mPdWait.showDialog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching the views of a finished activity.
		verifyCountDown.cancel();
		SMSSDK.unregisterEventHandler(smsEventHandler);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Subscriber for Integer events received through the EventBus registration made in onCreate;
	 * the body takes no action.
	 */
	public void onEventMainThread(Integer result) {

	}

	/* 定义一个倒计时的内部类 */

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the resend label is hidden and the get-code label shows
			// again, so a new code can be requested.
			txt_verify_repeat.setVisibility(View.GONE);
			txt_get_verify.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Whole seconds left, e.g. 59400 ms left gives 59.
			long second = millisUntilFinished / 1000;
			txt_verify_repeat.setText(second
					+ getString(R.string.kSecondSentAgain));
			// A computed 10 is shown as 9.
			if (second == 10) {
				txt_verify_repeat.setText("9"
						+ getString(R.string.kSecondSentAgain));
			}
			Log.i("PDA", "" + millisUntilFinished / 1000);
		}
	}

}
