/*
 * Sets a security question and answer for the account named in the extras. The request runs on a
 * worker thread, while a wait dialog shows. The result is posted back through a handler, and
 * success closes the screen. Only one request can be in progress at a time.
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

/**
 * Sets the logged-in account's security question and answer on the server (extras savedName,
 * savedPwd); FindPwdActivity and VerifyAnswerActivity later recover the password with them.
 */
public class ReQuestionActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_question, et_answer;
    private String savedName, savedPwd;
    private DialogUtil mPdWait;
    /**
     * This holds the last request thread. A new request is started only when it is null or
     * finished.
     */
    private Thread questionThread;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_question);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_question_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        savedName = getIntent().getStringExtra("savedName");
        savedPwd = getIntent().getStringExtra("savedPwd");
        et_question = (EditText) findViewById(R.id.et_re_question);
        et_answer = (EditText) findViewById(R.id.et_re_answer);
        findViewById(R.id.btn_re_question).setOnClickListener(this);
        mPdWait = new DialogUtil(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the submit button is the back button, so it closes the screen.
        if (v.getId() != R.id.btn_re_question) {
            finish();
            return;
        }
        final String question = et_question.getText().toString().trim();
        final String answer = et_answer.getText().toString().trim();
        // Both fields are trimmed before this check, so a question made only of spaces counts as
        // empty.
        if (question.length() == 0 || answer.length() == 0) {
            ToastUtil.showToast(this, R.string.act_question_empty);
        } else if (questionThread == null || !questionThread.isAlive()) {
            questionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int re = ProtocolInteractive.getInstance()
                            .editSecurityQuestion(savedName, savedPwd, question, answer);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPdWait.dismiss();
                            // 1 is the only success code. Any other value shows the general
                            // failure message and keeps the screen open.
                            if (re == 1) {
                                ToastUtil.showToast(ReQuestionActivity.this, R.string.act_question_saved);
                                finish();
                            } else {
                                ToastUtil.showToast(ReQuestionActivity.this, R.string.kFail);
                            }
                        }
                    });
                }
            });
            questionThread.start();
            // The dialog is shown after the thread starts, which is safe. The dismiss is posted to
            // the main thread queue, so it cannot run before this click handler returns.
            mPdWait.showDialog();
        }
    }
}
