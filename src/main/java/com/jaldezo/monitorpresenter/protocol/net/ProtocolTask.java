/*
 * Owns one GlnkChannel connection for a single request. connectToDev builds the channel with the
 * device's credentials and starts it. ProtocolRequest calls sendData once authorization succeeds,
 * and disconnectDev stops and releases the channel. taskExecuted is true between a successful
 * start and disconnect, and complete() returns its inverse, which ProtocolRequest's worker polls
 * to decide when to move on.
 */
package com.jaldezo.monitorpresenter.protocol.net;

import android.util.Log;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.utils.Encrypt;

import glnk.client.GlnkChannel;

/** 
 * 单独的任务（控制器）
 */
public class ProtocolTask {
	private static final String TAG = "ProtocolTask";

	//任务的id
	public long taskId;
	//任务的控制对象
	public IProtocolResponse callBack;
	//返回监听
	public ProtocolRequest.DataSourcListener dataSoureListener;
	//任务的请求指令类型
	public int taskType;
	//任务代表设备对象
	public DeviceInfo taskDevice;
	//任务发送的数据
	public byte[] dataArr;
	//channel 连接对象
	private GlnkChannel channel = null;
	//密码是否加密
	private boolean PWD_ENCRY_DOOR = true;
	//任务是否正在执行
	private boolean taskExecuted = false;
	
	/**
	 * 连接设备
	 */
	public synchronized void connectToDev() {
		// The existing channel is kept if one is still open.
		if (channel == null) {
			channel = new GlnkChannel(dataSoureListener);
		}
		// Only the password differs between the branches: it is sent either through Encrypt or as
		// plain bytes.
		if (PWD_ENCRY_DOOR) {
			byte[] encryptedPwd = Encrypt.getEncryPwdByte(taskDevice.devPassword);
			channel.setMetaData(taskDevice.devGid.getBytes(),taskDevice.devAccount.getBytes(), encryptedPwd, 0, 3, 0);
		}else {
			channel.setMetaData(
					taskDevice.devGid.getBytes(),
					taskDevice.devAccount.getBytes(),
					taskDevice.devPassword.getBytes(),
					0,
					3,0);
		}
		//开始连接
		Log.v(TAG, "start to connect device");
		channel.setModeChangeable(false);
		int ret = channel.start();
		// A start result other than 0 reports failure 3 and disconnects, so complete() turns true
		// and the worker can move on.
		if (ret == 0) {
			taskExecuted = true;
		}else {
			callBack.onFailed(3);
			disconnectDev();
		}
	}

	/**
	 * 断开设备
	 */
	public synchronized void disconnectDev() {
		Log.v(TAG, "close connected");
		taskExecuted = false;
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	/**
	 * 保持连接机制
	 */
	public synchronized void keepalive() {
		channel.keepliveReq();
	}

	
	/**
	 * 发送数据 连接成功
	 */
	public synchronized void sendData() {
		if (channel != null) {
			int sendResult;
			// Bare-data tasks skip the typed send and pass the payload through unchanged.
			if (ProtocolRequest.TYPE_BARE_DATA == taskType) {
				//特殊发送
				sendResult = channel.sendManuData(dataArr);
			}else {
				sendResult = channel.sendData(taskType, dataArr);
			}
			Log.v(TAG, "start send data");
			// Any non-zero send result is passed to the caller as the error code.
			if (sendResult!=0) {
				Log.w(TAG, "send data fail");
				//连接错误
				callBack.onFailed(sendResult);
				//断开连接，等待下一个命令出现
				disconnectDev();
			}else {
				Log.v(TAG, "send data successed");
			}
		}else {
			Log.w(TAG, "channel is null");
		}
	}
	
	/**
	 * 该任务是否需要加密 默认是
	 * @param need
	 */
	public void setEncryDoor(boolean need) {
		PWD_ENCRY_DOOR = need;
	}
	
	/**
	 * 任务是否执行完毕
	 * @return
	 */
	public boolean complete() {
		return !taskExecuted;
	}
}
