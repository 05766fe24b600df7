/*
 * Drives the alarm push screen, taking alarms one at a time from PushMsgManager.alarList and
 * showing each through the view. It loops an alarm sound and sets PushMsgManager.showMessage to
 * true while that sound plays. Answering marks the alarm's stored messages as watched and opens
 * the main screen. It then posts EventBus events from a pool thread to refresh messages and
 * request playback of the alarm's device channel. Refusing shows the next queued alarm or, when
 * none is left, releases the sound and closes the screen.
 */
package com.jaldezo.monitorpresenter.model.push;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.entry.ReceivePushMsg;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PushPresenter implements IPushPresenter {

    private static final String TAG = "PushPresenter";
    private PushMessage alarmMessage; //报警信息
    private Context mContext;
    private MediaPlayer alarmAudio; //播放报警音
    private IPushView pushView;
    /**
     * Starts at 0 and keeps its last value whenever an alarm's channel id fails to parse.
     */
    private int channelId = 0; //选择的通道

    /**
     * Taking the first alarm here removes it from the shared queue as soon as the presenter is
     * built.
     */
    public PushPresenter(Context mContext, IPushView pushView) {
        this.mContext = mContext;
        this.pushView = pushView;
        initView();
    }

    @Override
    public void answerMessage() {
        try {
            // A channel id that does not parse is logged and ignored, leaving channelId unchanged,
            // for example still 0 on first use.
            this.channelId = Integer.valueOf(alarmMessage.channelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("comfrom", "alarm");
        bundle.putString("gid", alarmMessage.gid());
        bundle.putString("channelid", this.channelId + "");
        pushView.jumpToMainActivity();

        LogUtil.v(TAG, "gid=" + alarmMessage.gid());
        final ArrayList<DeviceInfo> selectedChildren = new ArrayList<>();
        // The one DeviceInfo is filled from the first device whose devno equals the alarm's gid;
        // if none matches, the list stays empty and the playback event carries no device.
        DeviceInfo child = new DeviceInfo();

        for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.dlist) {
            if (device.devno.equals(alarmMessage.gid())) {
                child.setChannel(channelId);
                child.setDevname(device.devname);
                child.setDevuser(device.devuser);
                child.setDevpwd(device.devpwd);
                child.setDevno(device.devno);
                child.setGidtype(device.gidtype);
                selectedChildren.add(child);
                LogUtil.v(TAG, "devname=" + child.getDevname() + " devno = " + child.getDevno());
                break;
            }
        }

        // Marks every stored message with this PushId as watched and writes it back through
        // PushDBManager, not just the first match.
        for (PushMessage msg : PushMsgManager.pushMessageList) {
            if (msg.PushId.equals(alarmMessage.PushId)) {
                msg.setHaveWatched(true);
                PushDBManager.updatePushMessage(msg);
            }
        }

        // Posts the events from a pool thread at about 0.5 s and 1.5 s, so the sleeps never block
        // the caller; by then finishActivity below has already been called.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                EventBus.getDefault().post(new ReceivePushMsg());
                SystemClock.sleep(1000);
                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1));
            }
        });

        pushView.finishActivity();

    }

    @Override
    public void refusedMessage() {
        // With no alarm left, the sound is released before the screen closes; otherwise the next
        // alarm replaces the current one and the sound keeps looping.
        if (PushMsgManager.alarList.isEmpty()) {
            if (null != alarmAudio) {
                alarmAudio.release();
                alarmAudio = null;
            }
            pushView.finishActivity();
        } else {
            alarmMessage = PushMsgManager.alarList.poll();
            pushView.setNewMessage(alarmMessage);
            Log.i(TAG, "caneJBButton 显示新的报警");
        }
    }

    @Override
    public void startAlarmAudio(int res) {

        if (null == alarmAudio) {
            // Creates the player once and reuses it. MediaPlayer.create returns null when the
            // resource cannot be prepared, so the second check skips playback and showMessage then
            // stays unchanged.
            alarmAudio = MediaPlayer.create(mContext, res);
        }
        if (null != alarmAudio) {
            alarmAudio.setLooping(true);
            alarmAudio.start();
            PushMsgManager.showMessage = true;
        }

    }

    @Override
    public void stopAlarmAudio() {
        // Clears the flag even when no player exists; nulling after release lets a later
        // startAlarmAudio build a fresh player.
        PushMsgManager.showMessage = false;
        if (null != alarmAudio) {
            alarmAudio.release();
            alarmAudio = null;
        }
    }

    @Override
    public void pressKeyBack() {
        // Back removes the next queued alarm, because the one on screen was already taken off the
        // queue.
        PushMsgManager.alarList.poll();
    }

    private void initView() {
        alarmMessage = PushMsgManager.alarList.poll();
        pushView.setNewMessage(alarmMessage);
    }
}
