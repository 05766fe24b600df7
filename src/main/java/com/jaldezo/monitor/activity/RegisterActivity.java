/*
 * Acts as the view for RegisterPresenter. The screen collects the account, the password twice and
 * the verify code, and hands each action to the presenter. The presenter calls back through the
 * IRegisterView methods to show messages, show or hide the wait dialog, and close on success. The
 * SMS SDK is started with the app key and secret as soon as the screen is created.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.user.presenter.RegisterPresenter;
import com.jaldezo.monitorpresenter.model.user.view.IRegisterView;

/**
 * Registers a new account by e-mail or phone number over RegisterPresenter. The presenter posts
 * RegisterPresenter.RegisterSucc on success, which the cloud page takes to offer the login.
 */
public class RegisterActivity extends BaseActivity implements IRegisterView, View.OnClickListener {

    private EditText et_account, et_pwd, et_pwd2, et_code;
    private TextView tv_reg_reget, btn_send_code;
    private RegisterPresenter presenter;
    private DialogUtil mPdWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_register_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        et_account = (EditText) findViewById(R.id.et_register_account);
        et_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_register_pwd2);
        et_code = (EditText) findViewById(R.id.et_register_code);
        tv_reg_reget = (TextView) findViewById(R.id.tv_register_reget);
        btn_send_code = (TextView) findViewById(R.id.btn_register_send_code);
        btn_send_code.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        mPdWait = new DialogUtil(this);
        // The presenter gets this activity both as context and as its view, plus the app-wide
        // configuration.
        presenter = new RegisterPresenter(this, this, AppPresenter.configure);
        presenter.initMobSDK(MonitorApp.APPKEY, MonitorApp.APPSECRET);
    }

    @Override
    public void onClick(View v) {
        // The account is read and trimmed for every click, even the back button that does not use
        // it.
        String account = et_account.getText().toString().trim();
        switch (v.getId()) {
            case R.id.action_left_bto:
                finish();
                break;
            case R.id.btn_register_send_code:
                // The two text views go to the presenter together with the account.
                presenter.getVerifyCode(account, tv_reg_reget, btn_send_code);
                break;
            case R.id.btn_register:
                // The password is not trimmed, so spaces count as part of it.
                String pwd = et_pwd.getText().toString();
                // Registration starts only when the presenter accepts the two typed passwords. The
                // verify code is trimmed.
                if (presenter.checkPassword(pwd, et_pwd2.getText().toString())) {
                    presenter.startRegister(account, pwd, et_code.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told the screen is ending before the activity's own teardown runs.
        presenter.onFinishRegister();
        super.onDestroy();
    }

    public void showMessage(int resId) {
        ToastUtil.showToast(this, resId);
    }

    public void showMessage(int arrayId, int index) {
        // index selects an entry of the string array arrayId. For example, index 2 shows that
        // array's third string.
        ToastUtil.showToast(this, getResources().getStringArray(arrayId)[index]);
    }

    public void showMessage(String message) {
        ToastUtil.showToast(this, message);
    }

    public void showDialog() {
        mPdWait.showDialog();
    }

    public void dismissDialog() {
        mPdWait.dismiss();
    }

    public void registerSucceed() {
        finish();
    }
}
