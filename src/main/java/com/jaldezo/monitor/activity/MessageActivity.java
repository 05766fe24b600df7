/*
 * Shows an incoming alarm push message and plays an alarm sound while it is open. A PushPresenter
 * created in init drives it: the presenter fills in the fields through setNewMessage. The view and
 * ignore buttons forward to answerMessage and refusedMessage, and the presenter answers through
 * finishActivity or jumpToMainActivity. The sound started in init is stopped in onDestroy. Any key
 * press drops the head of the shared alarm queue and closes the screen.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitorpresenter.model.push.IPushPresenter;
import com.jaldezo.monitorpresenter.model.push.IPushView;
import com.jaldezo.monitorpresenter.model.push.PushPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageActivity extends Activity implements IPushView {

    private static final String TAG = "MessageActivity";
    private TextView JBInfoType;
    private TextView JBInfoTime;
    private TextView JBInfoDev;
    private TextView JBInfoChan;

    private IPushPresenter presenter;

    /**
     * The same queue object as PushMsgManager.alarList, so polling it here removes the entry for
     * every holder of that reference.
     */
    public static ConcurrentLinkedQueue<PushMessage> alarList = PushMsgManager.alarList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_message2);
        initView();
        init();
    }

    /**
     * 初始化和加载控件
     */
    private void initView() {
        JBInfoType = (TextView) findViewById(R.id.JBInfo_type);
        JBInfoTime = (TextView) findViewById(R.id.JBInfo_time);
        JBInfoDev = (TextView) findViewById(R.id.JBInfo_device);
        JBInfoChan = (TextView) findViewById(R.id.JBInfo_channelid);

        Button seeJB = (Button) findViewById(R.id.seeJB);
        seeJB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.answerMessage();
            }
        });

        Button caneJB = (Button) findViewById(R.id.caneJB);
        caneJB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refusedMessage();
            }
        });
    }

    /**
     * The presenter receives this activity both as its context and as its view. The alarm sound
     * starts as soon as the presenter exists.
     */
    private void init() {
        presenter = new PushPresenter(this, this);
        presenter.startAlarmAudio(R.raw.alarm);
    }

    /**
     * Handles every key, not just back. poll on an empty queue returns null without effect.
     * Because the return sits inside finally, the screen always finishes and any exception from
     * poll is discarded.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            alarList.poll();
        } finally {
            finish();
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stopAlarmAudio();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void jumpToMainActivity() {
        Intent messageIntent = new Intent(MessageActivity.this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking a new copy on top.
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(messageIntent);
    }

    @Override
    public void setNewMessage(PushMessage pushMessage) {
        if (null != pushMessage) {
            // The channel id stays 0 when it cannot be parsed, and the displayed channel is
            // one-based. Channel "2" shows the channel name plus 3, and an unparsable id shows 1.
            int nChan = 0;
            try {
                nChan = Integer.valueOf(pushMessage.channelId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            JBInfoType.setText(pushMessage.type());
            JBInfoTime.setText(pushMessage.alarmTime());
            String dev = "From " + pushMessage.gid();
            JBInfoDev.setText(dev);
            String chan = getResources().getString(R.string.kchannelname) + (nChan + 1);
            JBInfoChan.setText(chan);
        }
    }

}
