/*
 * Holds one alarm as a Serializable record whose public fields are also the columns of the alarm
 * table, with _id marked as an auto-increment primary key. PushId is set from the current time in
 * milliseconds when the object is built, and PushDBManager matches rows by it on update and
 * delete. One constructor fills the type and message pair; the other fills the alarm fields.
 */
package com.jaldezo.monitorpresenter.model.push.entry;

import java.io.Serializable;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

public class PushMessage implements Serializable{
	private static final long serialVersionUID = 1L;

	@primary
	@autoincrement
	public int _id;
	public String PushId = "" + System.currentTimeMillis();//消息ID
	//logic infomatin
	public int m_type;// 消息类型
	public String m_message;// 消息的内容
	public String alarminfo;
	public String recordName;
	public String channelId;
	public String alarmTime;
	public String gid;
	public String type;
	public boolean haveWatched;

	public boolean isHaveWatched() {
		return haveWatched;
	}

	public void setHaveWatched(boolean haveWatched) {
		this.haveWatched = haveWatched;
	}

	public PushMessage() {
	}

	/**
	 * Leaves every alarm field null, so calling alarmTime() on such an object throws
	 * NullPointerException.
	 */
	public PushMessage(int mtype, String mmess) {
		this.m_type = mtype;
		this.m_message = mmess;
	}

	public PushMessage(String alarminfo, String recordName, String channelId, String alarmTime,
					   String gid, String type,boolean haveWatched) {
		this.alarminfo = alarminfo;
		this.recordName = recordName;
		this.channelId = channelId;
		this.alarmTime = alarmTime;
		this.gid = gid;
		this.type = type;
		this.haveWatched = haveWatched;

	}

	public String alarminfo() {
		return alarminfo;
	}

	public String recordName() {
		return recordName;
	}

	public String channelId() {
		return channelId;
	}

	public String alarmTime() {
		// Each insert position counts the separators already added, so 12345678901234 becomes
		// 1234-56-78 90:12:34. A string shorter than 12 characters makes insert throw
		// StringIndexOutOfBoundsException.
		StringBuilder str = new StringBuilder(alarmTime);
		str.insert(4, "-").insert(7, "-").insert(10, " ").insert(13, ":")
				.insert(16, ":");
		return str.toString();
	}

	public int mtype() {
		return m_type;
	}

	public String message() {
		return m_message;
	}

	public String gid() {
		return gid;
	}

	public String type() {
		return type;
	}

}
