/*
 * Runs device requests one at a time. ProtocolSendData wraps each request in a ProtocolTask and
 * adds it to the shared static mTasks queue. It then starts a single worker thread on
 * ProtocolThreadPool, unless one is already draining the queue. The worker waits until the current
 * task reports complete, then disconnects it and connects the next one. Channel callbacks from
 * DataSourcListener become Messages on myHandler, which sends the task's data once authorization
 * succeeds, and calls the task's callback and stops the task on a reply, failure or timeout. A
 * separate pooled thread per request raises a timeout after 60 seconds.
 */
package com.jaldezo.monitorpresenter.protocol.net;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.utils.DataUtil;
import com.jaldezo.monitorpresenter.protocol.utils.ProtocolThreadPool;

import glnk.client.DataSourceListener2;

import java.util.concurrent.ConcurrentLinkedQueue;

/** 
 *  对外的协议层
 * 1、可以同时多个任务同时请求；
 * 2、对每个任务进行断开再连接
 */
public class ProtocolRequest {
	private static final String TAG = "ProtocolRequest";
	
	/**
	 * Volatile so the unsynchronized first check in getInstanse never sees a partly built
	 * instance.
	 */
	private static volatile ProtocolRequest singleton = null;  
	/**
	 * The task whose channel is open or being opened. The worker thread sets it, stopCurrentTask
	 * clears it, and the handler and timeout threads read it.
	 */
	private ProtocolTask currentTask;
	//判断当前任务是否执行结束,false是没有执行结束,true是结束了可以执行下一轮命令
	private boolean taskCompleted  = true;
	//加密标志位 true表示加密 false表示否
	private boolean PWD_ENCRY_DOOR = false;
	//请求一次类型
	public static final int TYPE_BARE_DATA = -987;//怪异类型
	
  
    /** 
     * DCL（双重）
     */  
	public static ProtocolRequest getInstanse() {
		if (singleton == null) {
			synchronized (ProtocolRequest.class) {
				if (singleton == null) {
					singleton = new ProtocolRequest();
				}
				// The static queue is created under the same lock as the singleton, so any
				// instance method sees a non-null mTasks.
				if(mTasks == null){
					mTasks = new ConcurrentLinkedQueue<ProtocolTask>();
				}
			}
		}
		return singleton;
	}
	/**任务列表**/
	public static ConcurrentLinkedQueue<ProtocolTask> mTasks;
	
	/**
	 * 发送数据给设备
	 * 
	 * @param executeType
	 *            请求指令类型，TYPE_BARE_DATA 表示自定义报文
	 * @param device
	 *            目标设备
	 * @param data
	 *            发送的数据
	 * @param callBack
	 *            回调控制器
	 */
	public synchronized void ProtocolSendData(int executeType,final DeviceInfo device, byte[] data,final IProtocolResponse callBack) {
		Log.v(TAG, "src data length = "+(data == null ? 0 : data.length));
		final ProtocolTask task = new ProtocolTask();
		task.taskId = System.currentTimeMillis();
		task.taskType = executeType;
		task.taskDevice = device;
		task.dataArr = data;
		task.callBack = callBack;
		task.dataSoureListener = new DataSourcListener();
		// Copies this class's flag, which is false, over ProtocolTask's own default of true.
		task.setEncryDoor(PWD_ENCRY_DOOR);
		mTasks.add(task);
		executeTask();
		//开启一个定时器 设置任务超时
		ProtocolThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time_out_value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A task still queued after the timeout is reported and dropped, so the worker
				// never connects it.
				if (hasTask(task.taskId)) {
					Log.v(TAG, "还未执行");
					Message msg = new Message();
					msg.what = TIME_OUT;
					msg.obj = callBack;
					myHandler.sendMessage(msg);
					mTasks.remove(task);
				}
				// A task that is current when the timeout fires is only reported here; the
				// TIME_OUT handler matches its callback and stops it.
				if (currentTask!=null && currentTask.taskId == task.taskId) {
					Message msg = new Message();
					msg.what = TIME_OUT;
					msg.obj = callBack;
					myHandler.sendMessage(msg);
				}
			}
		});
	}

    //判断任务是否存在
	private boolean hasTask(long id){
		boolean hasTask = false;
		for(ProtocolTask task : mTasks){
			if(task.taskId == id){
				hasTask = true;
				break;
			}
		}
		return hasTask;
	}
	/**
	 * Guarantees at most one draining worker. While taskCompleted is false a worker is running, so
	 * later calls just leave their task in the queue for it.
	 */
	private synchronized void executeTask() {
		if (mTasks.size() <= 0) {
			taskCompleted = true;
			return;
		}else if (taskCompleted == true) {
			taskCompleted = false;
			ProtocolThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					while (mTasks.size() > 0) {
						//判断当前任务是否执行完毕
						while (currentTask != null && !currentTask.complete()) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						//再次判断后台是否还有任务
						if (mTasks.size() > 0) {
							// Releases the finished task's channel and drops its pending keepalive
							// before the next task takes over.
							stopCurrentTask();
							currentTask = mTasks.poll();
							// Only starts the connection; sending happens later, when
							// AUTHORIZED_SUCCEED reaches the handler.
							currentTask.connectToDev();
						}
					}
					
					//任务已经执行完毕
					taskCompleted = true;
				};
			});
		}
	}
	
	//停止当前任务
	private void stopCurrentTask(){
		// Removing the pending keepalive stops the 20-second loop, so it never fires against the
		// next task.
		myHandler.removeMessages(CONNECT_KEEPALIEV);
		if(currentTask!=null){
			currentTask.disconnectDev();
			currentTask = null;
		}
	}
	
	//设备返回数据，监听回调
	public class DataSourcListener extends DataSourceListener2 {  
		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			Log.v(TAG, "onIOCtrl type = "+type+" data:"+new String(data));
			Bundle bundle = new Bundle();
			bundle.putByteArray(Bundle_Key, data);
			Message msg = new Message();
			msg.what = RETURN_DATA;
			msg.arg1 = type;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.i(TAG, "onAuthorized result:"+result);
			// Only result 1 counts as authorized; any other value travels in arg1 so the handler
			// can tell 2 apart from the rest.
			if(result == 1){
				Message msg = new Message();
				msg.what = AUTHORIZED_SUCCEED;
				myHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = AUTHORIZED_FAILED;
				msg.arg1 = result;
				myHandler.sendMessage(msg);
			}
		}
		@Override
		public void onPermision(int permision) {
		}
		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.v(TAG, "onDisconnected errcode = "+errcode);
			Message msg = new Message();
			msg.what = CONNECTED_FAILED;
			msg.arg1 = errcode;
			myHandler.sendMessage(msg);
		}
		@Override
		public void onConnected(int mode, String ip, int port) {
			Log.v(TAG, "connect device succeed");
			super.onConnected(mode, ip, port);
		}
		//怪异类型指令返回处理
		@Override
		public void onIOCtrlByManu(byte[] data) {
			Log.v(TAG, "onIOCtrlByManu");
			Bundle bundle = new Bundle();
			bundle.putByteArray(Bundle_Key, data);
			Message msg = new Message();
			msg.what = RETURN_MANU_DATA;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
			super.onIOCtrlByManu(data);
		};
	}	
	
	private static final String Bundle_Key = "data";
	private static final int AUTHORIZED_SUCCEED = 0;
	private static final int AUTHORIZED_FAILED = -1;
	private static final int RETURN_DATA = 1;
	private static final int RETURN_MANU_DATA = 2;
	private static final int TIME_OUT = 3;
	/**
	 * Message code for the keepalive loop; it is also the key removeMessages uses to cancel it.
	 */
	private static final int CONNECT_KEEPALIEV = 5566;
	private static final int time_keepalive_value = 20*1000;
	/**
	 * 60 * 1000 = 60000 ms per request, measured from ProtocolSendData.
	 */
	private static final int time_out_value = 60*1000;
	private static final int CONNECTED_FAILED = -10;
	
	/**
	 * Created with the default constructor, so it is bound to the Looper of the thread that first
	 * calls getInstanse.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONNECTED_FAILED:
					Log.w(TAG, "connected fail");
					if (currentTask == null) {
						break;
					}
					// Error code 3 is also what ProtocolTask reports when channel.start fails.
					currentTask.callBack.onFailed(3);
					//断开当前任务 并获取下一个任务
					stopCurrentTask();
					break;
				case RETURN_DATA:
					//类型 49 的返回不处理
					if (msg.arg1==49) {
						break;
					}
					try {
						byte[] data = msg.getData().getByteArray(Bundle_Key);
						Log.v(TAG, "return  data = "+DataUtil.getHexString(data));
						// The reply type goes in arg1, and the protocol classes compare it with
						// their expected response code.
						currentTask.callBack.onSucceed(msg.arg1, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//断开当前任务 并获取下一个任务
					stopCurrentTask();
					break;
				case AUTHORIZED_SUCCEED:
					Log.v(TAG, "authorized succeed");
					if(currentTask!=null){
						//发送数据
						currentTask.sendData();
						Message keepMsg = new Message();
						keepMsg.what = CONNECT_KEEPALIEV;
						myHandler.sendMessageDelayed(keepMsg, time_keepalive_value);
					}
					break;
				case AUTHORIZED_FAILED:
					Log.w(TAG, "login fail");
					if (currentTask == null) {
						break;
					}
					if (msg.arg1 == 2) {
						currentTask.callBack.onFailed(2);
					}else {
						currentTask.callBack.onFailed(-10);
					}
					//断开当前任务 并获取下一个任务
					stopCurrentTask();
					break;
				case TIME_OUT:
					Log.w(TAG, "time out");
					//超时
					((IProtocolResponse)msg.obj).onFailed(4);
					//只停止超时的任务，排队中超时的任务不影响正在执行的任务
					if (currentTask != null && currentTask.callBack == msg.obj) {
						stopCurrentTask();
					}
					break;
				case RETURN_MANU_DATA:
					try {
						byte[] data = msg.getData().getByteArray(Bundle_Key);
						Log.v(TAG, "return manu data = "+DataUtil.getHexString(data));
						// arg1 is never set for manu data, so the type passed here is 0.
						currentTask.callBack.onSucceed(msg.arg1,data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//断开当前任务 并获取下一个任务
					stopCurrentTask();
					break;
				case CONNECT_KEEPALIEV:
					Log.v(TAG, "keep alive");
					// Re-arms itself every 20000 ms until stopCurrentTask removes the pending
					// message.
					currentTask.keepalive();
					Message keepMsg = new Message();
					keepMsg.what = CONNECT_KEEPALIEV;
					myHandler.sendMessageDelayed(keepMsg, time_keepalive_value);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
