/*
 * Sends the typed answer and the username from the extras to the server on a worker thread. The
 * server writes the recovered password into a StringBuilder. On success the password goes out on
 * EventBus, and both FindPwdActivity and this screen close. On failure the result code picks a
 * message from the get_pwd_result array.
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
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Second step of password recovery (extras question, username): the answer to the security
 * question is checked by the server, and the recovered password is posted as
 * BeanCollections.FindPwdResult for the cloud page to show; both recovery screens then close.
 */
public class VerifyAnswerActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_answer;
    private String username;
    private DialogUtil mPdWait;
    /**
     * This holds the last request thread. A new check starts only when it is null or finished.
     */
    private Thread verifyThread;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_answer);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.kGetPwd);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        username = getIntent().getStringExtra("username");
        ((TextView) findViewById(R.id.tv_verify_question)).setText(getIntent().getStringExtra("question"));
        et_answer = (EditText) findViewById(R.id.et_verify_answer);
        findViewById(R.id.btn_verify_answer).setOnClickListener(this);
        mPdWait = new DialogUtil(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_verify_answer) {
            finish();
            return;
        }
        final String answer = et_answer.getText().toString().trim();
        if (answer.length() == 0) {
            ToastUtil.showToast(this, R.string.act_answer_empty);
        } else if (verifyThread == null || !verifyThread.isAlive()) {
            verifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The call fills this builder with the password. Its contents are used only
                    // when the result is 1.
                    final StringBuilder pwd = new StringBuilder();
                    final int re = ProtocolInteractive.getInstance().fetchAnswerByQuestion(username, answer, pwd);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPdWait.dismiss();
                            if (re == 1) {
                                EventBus.getDefault().post(new BeanCollections.FindPwdResult(pwd.toString(), re));
                                // FindPwdActivity is reached through its static instance, which
                                // may be null, so it is closed only when present.
                                if (FindPwdActivity.instance != null) {
                                    FindPwdActivity.instance.finish();
                                }
                                finish();
                            } else {
                                ToastUtil.showToast(VerifyAnswerActivity.this,
                                        getResources().getStringArray(R.array.get_pwd_result)[re == -1 ? 0 : re]);
                            }
                        }
                    });
                }
            });
            verifyThread.start();
            // The dialog is shown on the main thread before the posted dismiss can run there.
            mPdWait.showDialog();
        }
    }
}
