/*
 * Counts network bytes used by this app's own processes and stores one row per package per day
 * through AutoSaveDBHelper. onStartCommand starts a single MonitorThread that wakes every 5
 * seconds. The thread skips idle ticks and otherwise passes per-UID totals to updateTraficValue,
 * which turns growth since the last seen total into daily transmit and mobile counts. todayRows
 * caches today's rows by package and is shared between that thread and the binder's clean method.
 * Bound clients use SimpleBinder to query totals by time range or by date string.
 */
package com.jaldezo.monitor.flow;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import make.r2d2.autodb.AutoSaveDBHelper;

/**
 * 流量监测功能
 * */
@SuppressLint("SimpleDateFormat")
public class FlowCountService extends Service {

	public static final String tag = "traffic";

	// 提供外界访问的Binder
	public SimpleBinder sBinder;

	/**
	 * Created in onCreate; while it is null the binder queries return empty maps.
	 */
	private AutoSaveDBHelper dbHelper;

	// 应用Uid列表
    private HashMap<String, AppTraficStatisBean> todayRows;


	// 监控线程.(用于更新Uid的流量值)
	MonitorThread monitorThread;
	// 是否监测结束
	private boolean monitorEnd = false;
	/**
	 * Device-wide byte counters from the previous tick, compared with fresh values to skip ticks
	 * with no new traffic.
	 */
	private long totalRxBytes = 0;
	private long totalTxBytes = 0;

	// 是否是第一次检测
	private boolean firstCount = true;

	private ConnReceiver phoneInfoReceiver;

	/**
	 * Maps the active network to wifi or mobile, or to an empty string when there is no network or
	 * it is another type. updateTraficValue uses the mobile result to count mobile bytes
	 * separately.
	 */
	public static String getCurrentNetworkType(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
			return "";
		}

		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		return "";
	}

	/**
	 * The yyyyMMdd key is stored in each row's date column and is used to detect a change of day.
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date();// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * Per-package sums returned by queryAppFlowByMs; totalTime grows by 5 for each 5-second tick
	 * that saw new bytes.
	 */
	public static class TransmitData {
		public long transmit;
		public long transmitMobile;
		public int totalTime;
	}

	public class SimpleBinder extends Binder {

		public FlowCountService getService() {
			return FlowCountService.this;
		}

		/**
		 * delete(null, null) removes every stored row. Clearing todayRows as well makes the next
		 * tick insert fresh rows instead of updating deleted ones.
		 */
		public void clean() {
			if (dbHelper != null) {
				dbHelper.delete(null, null);
				todayRows.clear();
			}
		}

		// 根据时间范围查询的list
		public HashMap<String, FlowCountService.TransmitData> queryAppFlowByMs(long timeStart, long timeEnd) {

            // Sums all rows whose dateMs lies in the inclusive range into one entry per package,
            // skipping rows with no transmitted bytes and rows for uid 1000. For example, two rows
            // for one package with 300 and 200 bytes give transmit 500.
            HashMap<String, FlowCountService.TransmitData> flowInfo = new HashMap<String, FlowCountService.TransmitData>();
			if (dbHelper == null) {
				return flowInfo;
			}

			String where = " dateMs >= " + timeStart + " and dateMs <= " + timeEnd
					+ " and transmitBytes > 0 and uid != 1000 ";
			ArrayList<AppTraficStatisBean> flowList = (ArrayList<AppTraficStatisBean>) dbHelper.query(where, null);

			if (flowList == null || flowList.size() <= 0) {
				return flowInfo;
			}
			AppTraficStatisBean value;
			FlowCountService.TransmitData data;
			for (int i = 0; i < flowList.size(); i++) {

				value = flowList.get(i);
				data = flowInfo.get(value.pkgName);
				if (data == null) {
					data = new TransmitData();
					data.totalTime = value.totalTime;
					data.transmit = value.transmitBytes;
					data.transmitMobile = value.mobileTransmitBytes;
					flowInfo.put(value.pkgName, data);
				} else {
					data.totalTime += value.totalTime;
					data.transmit += value.transmitBytes;
					data.transmitMobile += value.mobileTransmitBytes;
					flowInfo.put(value.pkgName, data);
				}
			}
			return flowInfo;
		}
		
		// 根据date头查询的list
		public HashMap<String, AppTraficStatisBean> queryAppListByDate(String date) {

            HashMap<String, AppTraficStatisBean> flowInfo = new HashMap<String, AppTraficStatisBean>();
			if (dbHelper == null) {
				return flowInfo;
			}

			// Selects today's rows from the table named after the bean class and keys them by
			// package, so a later row for the same package replaces an earlier one.
			String tableName = AppTraficStatisBean.class.getSimpleName();
			ArrayList<AppTraficStatisBean> flowList = (ArrayList<AppTraficStatisBean>) dbHelper
					.query("select * from " + tableName + " where date = '" + date + "'", null);

			if (flowList == null || flowList.size() <= 0) {
				return flowInfo;
			}
			AppTraficStatisBean value;
			for (int i = 0; i < flowList.size(); i++) {
				value = flowList.get(i);
				flowInfo.put(value.pkgName, value);
			}
			return flowInfo;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}

	@Override
	public void onCreate() {
		dbHelper = new AutoSaveDBHelper(this, "TRAFFIC", AppTraficStatisBean.class, 1);
		sBinder = new SimpleBinder();
		// Loading today's rows before monitoring starts lets a restart on the same day keep adding
		// to existing rows instead of inserting new ones.
		todayRows = sBinder.queryAppListByDate(getDate());
		
		startForeground(0, new Notification());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The null check stops repeated start commands from launching a second monitor thread.
		if (monitorThread == null) {
			monitorThread = new MonitorThread();
			monitorThread.start();
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopForeground(true);
		try {
			if (monitorThread != null) {
				// The flag ends the loop, and the interrupt cuts short the current sleep of up to 5 s.
				monitorEnd = true;
				monitorThread.interrupt();
			}
		} catch (Exception e) {
		}

		try {
			if (phoneInfoReceiver != null) {
				this.unregisterReceiver(phoneInfoReceiver);
				phoneInfoReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records only the first package of the process. A package not yet seen today gets a row with
	 * zero transmit and the current total as its baseline. For today's row, growth is added: a
	 * stored total of 1000 and a new total of 1500 add 500 to transmitBytes (and to
	 * mobileTransmitBytes on mobile) and 5 to totalTime. A row from an earlier day clears the
	 * cache and starts a new baseline row.
	 */
	private void updateTraficValue(ActivityManager.RunningAppProcessInfo process, long totalBytes) {

		if (process == null || process.pkgList == null)
			return;
		AppTraficStatisBean tempBean;
		String pkgName = process.pkgList[0];

		tempBean = todayRows.get(pkgName);
		if (tempBean == null) {
			tempBean = new AppTraficStatisBean();
			tempBean.pkgName = pkgName;
			tempBean.totalBytes = totalBytes;
			tempBean.transmitBytes = 0;
			tempBean.mobileTransmitBytes = 0;
			tempBean.uid = process.uid;
			tempBean.date = getDate();
			tempBean.totalTime = 0;
			tempBean.dateMs = System.currentTimeMillis();
			dbHelper.insert(tempBean);
			todayRows.put(pkgName, tempBean);
		} else {
			if (tempBean.date.endsWith(getDate())) {
				// A lower total, as after counters reset, is ignored and leaves the baseline
				// unchanged.
				if (tempBean.totalBytes < totalBytes) {
					long incBytes = (totalBytes - tempBean.totalBytes);
					tempBean.totalTime += 5;
					tempBean.transmitBytes += incBytes;
					tempBean.totalBytes = totalBytes;

					if (getCurrentNetworkType(this).equals("mobile")) {
						tempBean.mobileTransmitBytes += incBytes;
					}

					String where = " pkgName='" + tempBean.pkgName + "' and date='" + getDate() + "'";
					dbHelper.update(tempBean, where, null);
				}
			} else {
				todayRows.clear();

				tempBean = new AppTraficStatisBean();
				tempBean.pkgName = pkgName;
				tempBean.totalBytes = totalBytes;
				tempBean.transmitBytes = 0;
				tempBean.mobileTransmitBytes = 0;
				tempBean.uid = process.uid;
				tempBean.date = getDate();
				tempBean.totalTime = 0;
				tempBean.dateMs = System.currentTimeMillis();
				dbHelper.insert(tempBean);
				todayRows.put(pkgName, tempBean);
			}
		}

	}

	/**
	 * Finds the installed application whose process name matches and loads its label, or returns
	 * an empty string when there is no match.
	 */
	private String getApplicationName(String packagename) {
		PackageUtil packageUtil = new PackageUtil(this);
		String Name = "";
		ApplicationInfo tempAppInfo = packageUtil.getApplicationInfo(packagename);
		if (tempAppInfo != null)
			Name = tempAppInfo.loadLabel(getApplicationContext().getPackageManager()).toString();
		return Name;
	}

	private class ConnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
		}
	}

	/**
	 * Loops until monitorEnd is set. The first pass always scans, so todayRows gets baseline rows;
	 * later passes scan only when device receive or transmit totals have grown. Only processes
	 * with this app's UID are examined.
	 */
	private class MonitorThread extends Thread {
		@Override
		public void run() {
			while (monitorEnd == false) {

				long temprxBytes = TrafficStats.getTotalRxBytes();
				long temptxBytes = TrafficStats.getTotalTxBytes();

				if (firstCount || temprxBytes > totalRxBytes || temptxBytes > totalTxBytes) {
					ActivityManager mActivityManager = (ActivityManager) FlowCountService.this
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();

					int myUid = android.os.Process.myUid();
					long totalBytes = 0;

					try {

						for (ActivityManager.RunningAppProcessInfo process : appProcessList) {
							int uid = process.uid;
							if (myUid != uid) {
								continue;
							}

							long rxByte = TrafficStats.getUidRxBytes(uid);
							long txByte = TrafficStats.getUidTxBytes(uid);

							totalBytes = rxByte + txByte;

							if (firstCount || totalBytes > 0)
								updateTraficValue(process, totalBytes);
						}

						// Set only after a scan that threw nothing, so a failed first pass is
						// repeated.
						firstCount = false;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Stored on skipped passes too, so the next comparison is against this tick's
				// values.
				totalRxBytes = temprxBytes;
				totalTxBytes = temptxBytes;
				try { Thread.sleep(5 * 1000); } catch (InterruptedException e) { }
			}
		}
	}
}
