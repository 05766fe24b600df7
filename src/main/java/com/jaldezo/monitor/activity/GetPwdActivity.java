/*
 * Recovers a lost account password by phone number or by email address. Tapping the region link
 * flips isEmailUser, which swaps the input hint and hides the verification-code row in email mode.
 * In phone mode the user first requests an SMS code, which starts a 60-second resend countdown.
 * The get-password button checks the input and calls getPwd, whose worker thread verifies the code
 * over HTTP in phone mode, then fetches the password. The worker stores its outcome in
 * getPwdResult and pwdValue and posts a Runnable to mHandler, which dismisses the wait dialog and
 * shows a centered toast on the main thread.
 */
package com.jaldezo.monitor.activity;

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

public class GetPwdActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	public final static int REGION_SELECT = 1;
	public final static int VERFIED_ERR = 100;

	
	private ImageButton btn_title_left;
	private Button btn_title_right;
	private Button btn_get_pwd;
	private TextView tv_region_modify;
	private EditText et_user_name, et_verify;
	private TextView tv_top_title;
	private TextView txt_get_verify;
	private TextView txt_verify_repeat;
	private LinearLayout verify_code_layout;
	
	private MyCount verifyCountDown;
	private EventHandler smsEventHandler;
	/**
	 * Selects phone mode (false) or email mode (true); it is flipped only by the region link and
	 * is read by the worker thread to choose the verification and fetch path.
	 */
	private boolean  isEmailUser = false;

	private DialogUtil mPdWait; // 等待对话框

	private Thread getPwdThread = null; // 获取密码线程

	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted from the
	 * worker run on the main looper, where views and the dialog can be touched.
	 */
	private Handler mHandler = new Handler();

	private int registerResult = -1;
	/**
	 * Written by the worker thread and read by the posted UI Runnable; -1 means no result was set,
	 * and it is folded to 0 before it indexes the result string array.
	 */
	private int getPwdResult = -1;
	private String pwdValue = "";
	
	private String account;
	private String pwd;
	private String verifyCode;
	private String emailGetVerifyCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd);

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
		// 60 000 ms in total with a 1 000 ms interval updates the resend label about once a second
		// for a minute.
		verifyCountDown = new MyCount(60000, 1000);
	}

	private void initSDK() {
		SMSSDK.initSDK(this, MonitorApp.APPKEY , MonitorApp.APPSECRET);
		final Handler handler = new Handler(this);
		// Each SDK callback is copied into a Message (event in arg1, result in arg2, payload in
		// obj) and sent through a Handler that has this activity as its callback, so it reaches
		// handleMessage on the main thread.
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

	/**
	 * Receives the forwarded SDK events; returning false reports each message as not handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		// Switching mode clears the typed account, so text entered for one mode is never checked
		// against the other; the label then names the mode the user can switch to.
		case R.id.tv_region_modify:
			if (isEmailUser) {
				isEmailUser = false;
				tv_region_modify.setText(getString(R.string.kEmailAddress));
				et_user_name.setText("");
				et_user_name.setHint(getString(R.string.kInputPhoneNum));
				verify_code_layout.setVisibility(View.VISIBLE);
			} else {
				isEmailUser = true;
				tv_region_modify.setText(getString(R.string.kPhoneNum));
				et_user_name.setText("");
				et_user_name.setHint(getString(R.string.kInputEmail));
				verify_code_layout.setVisibility(View.GONE);
			}

			break;
		// Only a valid mobile number starts the countdown and swaps the send link for the repeat
		// label; the SMS request itself goes out only in phone mode, with zone 86.
		case R.id.txt_get_verify:
			account = et_user_name.getText().toString();
			if (AccountUtil.isMobileNO(account)) {
				txt_get_verify.setText(getString(R.string.kSentAgain));
				verifyCountDown.start();
				txt_verify_repeat.setVisibility(View.VISIBLE);
				txt_get_verify.setVisibility(View.GONE);
				if (!isEmailUser) {
					SMSSDK.getVerificationCode("86", account,null);
				}

			} else {
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_get_pwd:

			account = et_user_name.getText().toString();
			if (isEmailUser) { // 邮箱用户
				if (AccountUtil.isEmail(account)) {
					getPwd();
				} else {
					Toast.makeText(this, getString(R.string.kInputValidEmail),
							Toast.LENGTH_SHORT).show();
				}
			} else { // 手机用户
				if (AccountUtil.isMobileNO(account)) {

					verifyCode = et_verify.getText().toString();
					// A blank code is rejected here, before any network call is made.
					if (verifyCode == null || verifyCode.length() == 0) {
						Toast.makeText(this,
								getString(R.string.kVerifyCodeNotNull),
								Toast.LENGTH_SHORT).show();
					} else {
						getPwd();
					}

				} else {
					Toast.makeText(this, getString(R.string.kInputValidPhoneNo),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		}

	}

	/**
	 * 验证 验证码
	 */
	private boolean checkVerifiedCode() {
		// Starts false, so an exception from the request, or a reply without the success marker,
		// counts as a failed check.
		boolean flag = false;
		try {
			String param = "appkey=" + MonitorApp.APPKEY + "&phone=" + account
					+ "&zone=86" + "&code=" + verifyCode;
			String res = ProtocolUtil.requestData(
					MonitorApp.getSmsVerifyURl(), param);
			// Success is a plain substring match on this exact JSON fragment, so any other spacing
			// in the reply reads as failure.
			flag = res.contains("{\"isQuery\":200}");
			LogUtil.v("FreecamPro", "result = " + res + " return " + flag);
		} catch (Exception e) {
			LogUtil.v("FreecamPro", "err = " + e.getMessage());
		}
		return flag;
	}

	/**
	 * 获取密码
	 */
	private void getPwd() {

		// At most one worker runs at a time; a tap while the previous thread is alive is ignored,
		// and the wait dialog is not shown again.
		if (getPwdThread == null || !getPwdThread.isAlive()) {

			LogUtil.v("FreecamPro", "begin to get pwd");

			getPwdThread = new Thread(new Runnable() {

				public void run() {

					// Starts true so that email mode, which needs no SMS code, goes straight to
					// the fetch.
					boolean verifyResult = true;

					if (!isEmailUser) {
						verifyResult = checkVerifiedCode();
					}

					String pwd = null;
					if (verifyResult) {
						if (isEmailUser) {
							getPwdResult = ProtocolInteractive.getInstance()
									.fetchPwdByEmail(account);

						} else {
							// fetchPwdByPhone fills this builder as an out parameter; its text is
							// kept in pwdValue for the success toast.
							StringBuilder pwdStr = new StringBuilder();
							getPwdResult = ProtocolInteractive.getInstance()
									.fetchPwdByPhone(account, pwdStr);
							pwdValue = pwdStr.toString();
						}

						LogUtil.v("FreecamPro", "result=" + getPwdResult
								+ " pwd=" + pwd);

						mHandler.post(new Runnable() {

							public void run() {
								mPdWait.dismiss();
								// The result code itself indexes get_pwd_result, with -1 folded to
								// 0; for example, a result of 1 shows entry 1.
								if (getPwdResult == -1) {
									getPwdResult = 0;
								}

								String msg = getResources().getStringArray(
										R.array.get_pwd_result)[getPwdResult];

								// The fetched password is appended only for a phone-mode result of
								// 1.
								if (getPwdResult == 1 && !isEmailUser) {
									msg += getString(R.string.kPassword) + ":" + pwdValue;
								}
								Toast toast = Toast.makeText(
										GetPwdActivity.this, msg,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);// 正中间弹出，居中显示
								toast.show();
							}
						});

					} else {

						// A failed code check skips the fetch entirely and only reports an invalid
						// code.
						mHandler.post(new Runnable() {
							public void run() {
								mPdWait.dismiss();
								AppPresenter
										.showMessage("Invalid Verify Code");
							}
						});
					}

				}
			});

			getPwdThread.start();

			// The dialog is shown after start, yet the posted dismiss cannot run first, because
			// this method runs on the main thread and the posted Runnable waits behind it in the
			// same queue.
			mPdWait.showDialog();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks stop touching this activity's views, then undoes
		// the two registrations made in onCreate.
		verifyCountDown.cancel();
		SMSSDK.unregisterEventHandler(smsEventHandler);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 获取验证码倒计时
	 * 
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Counts down the resend wait and restores the send link when the time runs out.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			txt_verify_repeat.setVisibility(View.GONE);
			txt_get_verify.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59 400 ms left shows 59.
			long second = millisUntilFinished / 1000;
			txt_verify_repeat.setText(second
					+ getString(R.string.kSecondSentAgain));
			if (second == 10) {
				txt_verify_repeat.setText("9"
						+ getString(R.string.kSecondSentAgain));
			}
			Log.i("PDA", "" + millisUntilFinished / 1000);
		}
	}

	/**
	 * EventBus 2 finds subscriber methods by their onEvent name prefix when register runs in
	 * onCreate, and this empty method is the only such method here.
	 */
	public void onEventMainThread(Integer value) {}

}
