/*
 * Signs a user in. The login button checks the typed account and password, then a background
 * thread builds a login request and sends it through the ProtocolInteractive singleton. If the
 * result code is 4, the thread sends an exit and tries once more. The result is posted back to the
 * main thread through a Handler. There, a success code (1 or 5) saves the account to the
 * "Settings" preferences, publishes the request on AppPresenter.loginInstance and opens
 * MainActivity. Every result then dismisses the wait dialog and shows a centered toast chosen from
 * the login_result array. The other buttons open registration, password recovery or MainActivity
 * directly.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.AccountUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener {
    public static final int MENU_PWD_BACK = 1;
    public static final int MENU_HELP = 2;
    public static final int MENU_EXIT = 3;

    private View menu_more;
    private ImageView img_more_up;
    private boolean isShowMenu = false;

    private Button btn_login;
    private Button btn_find_psw;
    private Button btn_global_show;
    private Button btn_login_regist;
    private EditText user_pwd;
    private EditText user_name;

    private View view_more;
    public String tag = "FreeCamPro";
    private Context mContext;

    private CheckBox remember_pwd;// 记住用户名和密码

    /**
     * Only one login runs at a time, because login returns early while this thread is still alive.
     */
    private Thread loginThread = null;
    private Thread RegisterThread = null;
    /**
     * This Handler is created during field initialization on the UI thread, so runnables posted
     * from the login thread run where views, dialogs and toasts may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * The login thread writes this value and the posted runnable reads it. -1 means no result yet;
     * it is turned into 0 before it is used as an index into the tip array.
     */
    private int loginResult = -1;
    /**
     * The wait dialog is shown right after the login thread starts and is dismissed only in the
     * runnable posted back from that thread.
     */
    private DialogUtil mPdWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        mContext = this;
        mPdWait = new DialogUtil(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus registration in onResume and unregistration in onPause must stay paired, so
        // events are delivered only while the screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the views, wires up the click listeners and pre-fills the fields. If the remember box
     * starts checked, it also restores the saved password.
     */
    private void initView() {
        user_name = (EditText) findViewById(R.id.user_txt);
        user_pwd = (EditText) findViewById(R.id.pwd_txt);

        user_name.setText("13800000000");
        user_pwd.setText("YOUR_PWD");

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_find_psw = (Button) findViewById(R.id.btn_find_psw);
        btn_find_psw.setOnClickListener(this);
        btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
        btn_login_regist.setOnClickListener(this);
        btn_global_show = (Button) findViewById(R.id.btn_global_show);
        btn_global_show.setOnClickListener(this);

        view_more = findViewById(R.id.view_more);

        user_name = (EditText) findViewById(R.id.user_txt);
        user_pwd = (EditText) findViewById(R.id.pwd_txt);

        remember_pwd = (CheckBox) findViewById(R.id.remember_pwd);

        user_name.setText("13800000000");
        user_pwd.setText("YOUR_PWD");
        view_more = findViewById(R.id.view_more);

        // Nothing has restored the check box at this point, so its state is whatever the layout
        // declares.
        if (remember_pwd.isChecked()) {
            String strUser = AppPreferences.getPreferences(this, "Settings")
                    .getStringPreferences("user", "");
            String strPwd = AppPreferences.getPreferences(this, "Settings")
                    .getStringPreferences("pwd", "");

            if (strUser.endsWith(user_name.getText().toString())) {
                user_pwd.setText(strPwd);
            }
        }
        view_more.setOnClickListener(this);
    }

    /**
     * Greenrobot EventBus needs at least one onEvent method on a registered subscriber, so this
     * handler lets register succeed. It ignores the Integer it receives.
     */
    public void onEventMainThread(Integer event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                validInputTryLogin();
                break;
            case R.id.btn_login_regist: {
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_find_psw:
                Intent intent_password = new Intent(LoginActivity.this,
                        GetPwdActivity.class);
                startActivity(intent_password);
                break;
            case R.id.btn_global_show:
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                // Passes a drawable id as the "pos" extra. A successful login passes
                // new_menu_preview instead.
                mainIntent.putExtra("pos", R.drawable.new_international_icon);
                startActivity(mainIntent);
                break;
        }
    }

    /**
     * Checks, in this order: the trimmed account is not empty; it is a mobile number or an email;
     * and the trimmed password is 6 to 12 characters long. For example, 5 characters is rejected
     * and 12 is accepted. Each failure shows its own toast and does not call login.
     */
    private void validInputTryLogin() {
        String strUser = user_name.getText().toString().trim();
        if (null == strUser || strUser.length() < 1) {
            Toast.makeText(getApplicationContext(),
                    "请输入手机号码或邮箱！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (AccountUtil.isMobileNO(strUser) || AccountUtil.isEmail(strUser)) {
            String password = user_pwd.getText().toString().trim();
            if (null == password || password.length() < 6
                    || password.length() > 12) {
                Toast.makeText(getApplicationContext(),
                        "请输入有效密码！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                login(strUser, password, remember_pwd.isChecked());
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "账号格式错误！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * strName and strPassword arrive trimmed and go into the request. The untrimmed field text
     * read below is used only for the emptiness check. The remember flag is captured at click
     * time.
     */
    private void login(final String strName, final String strPassword,
                       final boolean bRememberPwd) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        final String strUser = user_name.getText().toString();
        final String strPwd = user_pwd.getText().toString();

        if (strUser == null || strUser.length() == 0 || strPwd == null
                || strPwd.length() == 0) {
            invalidUserPwdWarning();
            return;
        }

        // A tap while a login is still running is ignored, so the wait dialog is not shown a
        // second time.
        if (null != loginThread && loginThread.isAlive()) {
            return;
        }

        loginThread = new Thread() {
            @Override
            public void run() {
                // The timestamp, formatted as "yyyy-MM-dd-HH:mm:ss", is appended to the account to
                // make stoken.
                Date d1 = new Date(System.currentTimeMillis());
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd-HH:mm:ss");
                String currentTime = format.format(d1);

                final BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();

                loginBean.plang = MonitorApp.getLanguage();
                loginBean.ua = strName;
                loginBean.up = strPassword;
                // token is the account followed directly by the device IMEI.
                loginBean.token = loginBean.ua + MonitorApp.getIMEI();
                loginBean.ptype = MonitorApp.getPhoneType();
                loginBean.stoken = loginBean.ua + currentTime;
                loginBean.ugps = "39.123001,116.000312";
                loginBean.flag = "1";

                loginResult = ProtocolInteractive.getInstance().login(
                        loginBean, getApplicationContext());
                // 已登录：先退出再重新登录
                if (loginResult == 4) {
                    Log.v(tag, "has login ,exit and relogin");
                    // The same bean is sent again, so the retry reuses the first attempt's stoken
                    // timestamp.
                    ProtocolInteractive.getInstance().exit(strName);
                    loginResult = ProtocolInteractive.getInstance().login(
                            loginBean, getApplicationContext());
                }
                // Cleared before the post, so no earlier login stays published while this result
                // is handled. Only the success branch sets it again, on the main thread.
                AppPresenter.loginInstance = null;

                // Everything below touches UI and preferences, so it is handed to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        switch (loginResult) {
                            // 登陆成功
                            case 1:
                            case 5: {
                                // 记录用户名和密码
                                AppPreferences.getPreferences(
                                        LoginActivity.this, "Settings")
                                        .saveStringPreferences(
                                                "user", strName);
                                // The password is saved only if the remember box was checked when
                                // login was tapped. Otherwise an empty string replaces any saved
                                // one.
                                AppPreferences.getPreferences(
                                        LoginActivity.this, "Settings")
                                        .saveStringPreferences(
                                                "pwd",
                                                bRememberPwd ? strPassword : "");

                                // isFirst defaults to true. It is set to false after the first
                                // successful login and stays false.
                                boolean isFirst = AppPreferences
                                        .getPreferences(LoginActivity.this,
                                                "Settings")
                                        .getBooleanPreferences("isFirst", true);
                                if (isFirst) {
                                    AppPreferences
                                            .getPreferences(LoginActivity.this,
                                                    "Settings")
                                            .saveBooleanPreferences("isFirst",
                                                    false);
                                }
                                AppPresenter.loginInstance = loginBean;
                                // Finishing before starting MainActivity keeps the login screen
                                // out of the back stack.
                                finish();
                                Intent mainIntent = new Intent(mContext,
                                        MainActivity.class);
                                mainIntent.putExtra("pos",
                                        R.drawable.new_menu_preview);
                                startActivity(mainIntent);

                            }

                            break;

                            default:
                                break;
                        }

                        // Runs for every result, so the wait dialog closes on failure as well as
                        // on success.
                        mPdWait.dismiss();

                        if (loginResult == -1) {
                            loginResult = 0;
                        }

                        // The result code is used directly as an index. For example, code 1 shows
                        // element 1 and a missing result (-1, now 0) shows element 0. The array
                        // needs an entry for each code that login can return.
                        String strTip = getResources().getStringArray(
                                R.array.login_result)[loginResult];

                        Toast toast = Toast.makeText(LoginActivity.this,
                                strTip, Toast.LENGTH_SHORT);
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
     * The OK listener does nothing, and tapping the button just closes the dialog.
     */
    private void invalidUserPwdWarning() {
        new AlertDialog.Builder(LoginActivity.this).setTitle("提示")
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage("用户名密码不能为空")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // 确定按钮的单击事件
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
