/*
 * Turns each alarm broadcast into a PushMessage and stores it in three places: PushMsgManager's
 * in-memory list, its queue, and the database through PushDBManager. When
 * PushMsgManager.showMessage is false, it then opens the activity class held in
 * PushMsgManager.pushClass. If the intent cannot be read as an AlarmMessage, the receiver logs it
 * and returns before changing any state.
 */
package com.jaldezo.monitorpresenter.model.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.goolink.service.AlarmMessage;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

/**
 * 报警信息接收对象
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getName();


	@Override
	public void onReceive(Context context, Intent intent) {

		// A null result means nothing is stored or shown for this broadcast.
		AlarmMessage orgPushMsg = AlarmMessage.getAlarmMessage(intent);
		if (orgPushMsg == null){
			Log.e(TAG,"orgPushMsg is null");
			return;
		}else {
			Log.i(TAG,"---------收到报警--------");
			Log.i(TAG,"时间："+orgPushMsg.getAlarmTime());
			Log.i(TAG,"通道："+orgPushMsg.getChannelId());
			Log.i(TAG,"名称："+orgPushMsg.getDeviceName());

		}

		//显示消息
		PushMessage pushMessage = new PushMessage( orgPushMsg.getAlarminfo(),
				orgPushMsg.getDeviceName(),
				orgPushMsg.getChannelId(),
				orgPushMsg.getAlarmTime(),
				orgPushMsg.getGid(),
				orgPushMsg.getTypeName(),
				false);

		// The device name is stored as recordName, and haveWatched starts as false, so the alarm
		// counts as unseen. The same object goes into both the list and the queue, so a change
		// made through one is seen in the other.
		PushMsgManager.pushMessageList.add(pushMessage);

		//添加到报警列表
		PushDBManager.addNewPushMessage(pushMessage);


		PushMsgManager.alarList.add(pushMessage);

		// 此处判断应用是否在后台
		if (!PushMsgManager.showMessage)
		{
			try
			{

				// NEW_TASK is needed because a receiver's Context is not an activity. CLEAR_TOP
				// reuses an existing instance of the target rather than stacking another. A
				// failure to start it, such as an activity missing from the manifest, is caught
				// and shown as a toast.
				Intent activityIntent = new Intent(context, PushMsgManager.pushClass);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(activityIntent);
				Log.i(TAG, " Message Activity show succeed");

			} catch (Exception e)
			{
				Toast.makeText(context, "MessageActivity fail", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
}
