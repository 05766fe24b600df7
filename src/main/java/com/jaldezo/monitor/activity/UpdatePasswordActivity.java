/*
 * Changes the password of the account named in the extras. The old password is pre-filled from the
 * extras, and the new one must be 6 to 12 characters and typed the same twice. The server call
 * runs on a worker thread, guarded so only one runs at a time. Success posts an
 * UpdatePasswordResult on EventBus and closes the screen; failure shows a toast.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Changes the logged-in account's password on the server (extras savedName, savedPwd). On success
 * it posts UpdatePasswordResult, on which the cloud page confirms and logs out.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    /** result is SUCCEED when the server took the new password, else the server's code. */
    public static class UpdatePasswordResult {
        /**
         * This is the value posted on success.
         */
        public static final int SUCCEED = 101;
        public int result;

        public UpdatePasswordResult(int result) {
            this.result = result;
        }
    }

    private EditText et_old, et_new, et_new2;
    private String savedName;
    private DialogUtil mPdWait;
    private Thread updateThread;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.kModifyPassword);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        savedName = getIntent().getStringExtra("savedName");
        et_old = (EditText) findViewById(R.id.et_update_old_pwd);
        // The field is pre-filled from savedPwd but can still be edited, and whatever it holds is
        // sent as the old password.
        et_old.setText(getIntent().getStringExtra("savedPwd"));
        et_new = (EditText) findViewById(R.id.et_update_new_pwd);
        et_new2 = (EditText) findViewById(R.id.et_update_new_pwd2);
        findViewById(R.id.btn_update_pwd).setOnClickListener(this);
        mPdWait = new DialogUtil(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_update_pwd) {
            finish();
            return;
        }
        final String oldPwd = et_old.getText().toString();
        final String newPwd = et_new.getText().toString();
        // The limits are inclusive: a 5 character password is rejected, while 6 and 12 are
        // accepted. Passwords are not trimmed, so spaces count toward the length.
        if (newPwd.length() < 6 || newPwd.length() > 12) {
            ToastUtil.showToast(this, R.string.kSP7PasswordLengthLimit);
        } else if (!newPwd.equals(et_new2.getText().toString())) {
            ToastUtil.showToast(this, R.string.kErrorApplicationPasswordNotMatch);
        } else if (updateThread == null || !updateThread.isAlive()) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int re = ProtocolInteractive.getInstance().editAccount(savedName, oldPwd, newPwd);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPdWait.dismiss();
                            // Only a result of 1 posts the event, and it always carries SUCCEED.
                            // Any other code shows kFail, posts nothing and leaves the screen
                            // open.
                            if (re == 1) {
                                EventBus.getDefault().post(new UpdatePasswordResult(UpdatePasswordResult.SUCCEED));
                                finish();
                            } else {
                                ToastUtil.showToast(UpdatePasswordActivity.this, R.string.kFail);
                            }
                        }
                    });
                }
            });
            updateThread.start();
            // The dialog is shown on the main thread before the posted dismiss can run there.
            mPdWait.showDialog();
        }
    }
}
