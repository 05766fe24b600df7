/*
 * Starts password recovery for an account name. On Next, a background thread asks
 * ProtocolInteractive for the account's security question and posts the outcome to the main thread
 * through mHandler. Result 1 opens VerifyAnswerActivity with the question. Result 3 for a phone
 * number or e-mail address opens the matching code-recovery screen, and any other result shows its
 * entry of get_securityqu_result. The worker thread writes getQuResult and quValue, and the posted
 * runnable reads them; a new worker starts only when no earlier one is alive.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AccountUtil;
import com.jaldezo.monitor.util.ToastUtil;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_retrieve_password;
    private EditText et_username;
    private Button bt_next;
    private ImageButton btn_title_left;
    private TextView tv_top_title;
    private ToastUtil toastUtil;

    /**
     * Points to the most recently created instance; set in onCreate, cleared when it is destroyed.
     */
    public static FindPwdActivity instance = null;

    /**
     * nextButtonLabel keeps the button's initial label; account holds the name read on the last
     * Next click and is read by the worker thread.
     */
    private String nextButtonLabel, account;
    private Thread getPwdThread = null;
    /**
     * Stays -1 until the first lookup finishes.
     */
    private int getQuResult = -1;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run where
     * views can be touched and activities started.
     */
    private Handler mHandler = new Handler();
    private String quValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.findpassword);
        instance = this;
        toastUtil = new ToastUtil();
        initView();
    }

    private void initView() {
        tv_top_title = (TextView) findViewById(R.id.textview_title);
        tv_top_title.setText(getString(R.string.kGetPwd));
        ll_retrieve_password = (LinearLayout) findViewById(R.id.ll_retrieve_password);
        // Tapping the background layout hides the keyboard.
        ll_retrieve_password.setOnClickListener(this);
        btn_title_left = (ImageButton) findViewById(R.id.button_back);
        btn_title_left.setOnClickListener(this);
        et_username = (EditText) findViewById(R.id.et_username);
        bt_next = (Button) findViewById(R.id.bt_next);
        nextButtonLabel = bt_next.getText().toString();
        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(false);
                } else if (!bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(false);
                } else if (!bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(true);
                } else if (bt_next.getText().toString().equals("")) {
                    bt_next.setEnabled(false);
                }
            }
        });
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.ll_retrieve_password:
                hideKeyboard();
                break;
            case R.id.bt_next:
                account = et_username.getText().toString();
                // An empty account shows a toast and sends no request.
                if (account == null || account.equals("")) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.NewLoginUsernameEmpty));
                } else {
                    getPwd();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The isActive and focus checks keep hideSoftInputFromWindow from being called when no
        // view has focus or the focused view has no window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void getPwd() {
        // A click while the previous lookup thread is still alive is ignored, so repeated taps
        // send at most one request at a time.
        if (null == getPwdThread || !getPwdThread.isAlive()) {
            getPwdThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    StringBuilder valueBuilder = new StringBuilder();
                    // The call blocks only this worker thread and fills valueBuilder with the
                    // question text, which is copied into quValue before the post.
                    getQuResult = ProtocolInteractive.getInstance().
                            fetchPwdByQuestion(account, valueBuilder);
                    quValue = valueBuilder.toString();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // a result of -1 is shown with the first message of the array
                            if (getQuResult == -1) {
                                getQuResult = 0;
                            }
                            // The result indexes the array directly, e.g. 2 shows the third entry;
                            // the string is displayed only in the final fallback branch.
                            String quResultString = getResources()
                                    .getStringArray(R.array.get_securityqu_result)[getQuResult];
                            // 1: the security question was fetched, go on to answer it
                            if (getQuResult == 1) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("question", quValue);
                                bundle.putString("username", account);
                                intent.setClass(getApplicationContext(),
                                        VerifyAnswerActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (getQuResult == 3 && (AccountUtil.isMobileNO(account)
                                    || AccountUtil.isEmail(account))) {
                                // 3: no security question, recover by phone or e-mail code
                                Intent intent = new Intent(getApplicationContext(),
                                        AccountUtil.isMobileNO(account)
                                                ? GetPwdforphoneActivity.class : GetPwdforemaiActivity.class);
                                // isMobileNO is tested first, so an account that matches both the
                                // phone and e-mail checks goes to the phone screen.
                                intent.putExtra("username", account);
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(getApplicationContext(),
                                        quResultString);
                            }
                        }
                    });
                }
            });
            getPwdThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when no newer instance has replaced this one, so destroying an older screen
        // keeps the reference to a live one.
        if (instance == this) {
            instance = null;
        }
    }
}
