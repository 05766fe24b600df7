/*
 * Persists PushMessage objects in an auto-saving table named ALARM_MSG. The helper is created when
 * the class loads, reading AppPresenter.APPContext at that moment. initPushMessage copies the
 * stored rows into PushMsgManager.pushMessageList; the other methods change rows only and leave
 * that list as it is.
 */
package com.jaldezo.monitorpresenter.model.push.manager;

import android.util.Log;

import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import java.util.ArrayList;

import make.r2d2.autodb.AutoSaveDBHelper;

public class PushDBManager {

	private PushDBManager(){}
	private static final String BD_NAME = "ALARM_MSG";	//报警数据库名称
	private static final int AUTO_DB_VERSION=1;
	private static AutoSaveDBHelper alarmHelper = new AutoSaveDBHelper(AppPresenter.APPContext,
			BD_NAME, PushMessage.class, AUTO_DB_VERSION);



	public static void initPushMessage(){

		// The list is cleared before the rows are added, so repeated calls replace its contents
		// instead of duplicating them. A null result leaves the list untouched.
		ArrayList<PushMessage> pushList = (ArrayList<PushMessage>) alarmHelper.getAll();

		if (pushList != null){
			Log.i("initPushMessage","pushList.size="+pushList.size());
			if (PushMsgManager.pushMessageList != null){
				PushMsgManager.pushMessageList.clear();
				}
			for (PushMessage msg : pushList){
					PushMsgManager.pushMessageList.add(msg);
				}
		}else {
			Log.e("initPushMessage","pushList is null");
		}

	}

	public static void addNewPushMessage(PushMessage pushMessage){
		//报警写入数据库
		alarmHelper.insert(pushMessage);
	}

	public static void updatePushMessage(PushMessage pushMessage){
		//报警写入数据库
		String where = " PushId='" + pushMessage.PushId +"'";
		alarmHelper.update(pushMessage, where, null);
	}

	public static void deletePushMessage(PushMessage pushMessage){
		String[] where = {pushMessage.PushId};
		alarmHelper.delete("PushId=?",where);
	}

	public static void clearPushMessage(){
		alarmHelper.clear();
	}


}
