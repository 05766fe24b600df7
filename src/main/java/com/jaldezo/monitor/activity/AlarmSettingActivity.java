/*
 * Shows the user's devices in a list with a push-alarm switch for each one, and saves those
 * switches. The screen works on copies of the app-wide device beans. The adapter draws each row
 * from these copies and flips a copy's pushflag when its switch is tapped. Saving runs on a
 * background thread: it sends the flags to the server, writes them back to the shared beans on
 * success, and then registers the devices with the push library. Every outcome comes back to the
 * main thread as a PushResultInteger event on EventBus, which closes the wait dialog.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.goolink.net.INetResponse;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton button_back;
	private TextView textview_title;
	private ImageButton btn_action_right;

	/**
	 * Holds this screen's copies. Both the rows and the upload read from it. A pushflag of "1"
	 * means on, and any other value is drawn as off.
	 */
	ArrayList<BeanCollections.DeviceBean> deviceList;
	/**
	 * Keeps the last save thread so that a second tap while it is still running can be ignored.
	 */
	private Thread processThread;
	
	ListView listView;
	
	private EquipmentListAdapter equipmentAdapter;
	private int delPosition;

	private DialogUtil mPdWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(this.getString(R.string.kPushSet));
		setContentView(R.layout.alarm_setting_layout);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		// A copy of the app-wide list, so the switch taps below change only this screen's beans
		// until a save reaches the server; leaving without saving keeps the shared flags.
		deviceList = new ArrayList<BeanCollections.DeviceBean>();
		if (MonitorApp.mBeanCollections.dlist != null) {
			for (BeanCollections.DeviceBean device : MonitorApp.mBeanCollections.dlist) {
				BeanCollections.DeviceBean copy = new BeanCollections.DeviceBean();
				copy.comid = device.comid;
				copy.devno = device.devno;
				copy.devname = device.devname;
				copy.pushflag = device.pushflag;
				copy.status = device.status;
				copy.gidtype = device.gidtype;
				deviceList.add(copy);
			}
		}
		equipmentAdapter = new EquipmentListAdapter();
		listView = (ListView) findViewById(R.id.alarm_setting_list);
		listView.setAdapter(equipmentAdapter);
		mPdWait = new DialogUtil(this);
		// Registered for the screen's whole life, so a result that comes while the user is in
		// another app still closes the wait dialog.
		EventBus.getDefault().register(this);
	}
	
	
	private void initActionBar() {
		 //set title in action bar
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto)	;
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        btn_action_right.setImageResource(R.drawable.device_save_s);
        btn_action_right.setOnClickListener(this);

        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(this.getTitle());
        
        // With no login session the save button is hidden, because the save thread reads the
        // session's ua.
        if(AppPresenter.loginInstance == null)
            btn_action_right.setVisibility(View.GONE);
        
	}

	/**
	 * Carries a result code from a background thread to the main thread. A value of -1 closes the
	 * dialog without showing a message.
	 */
	public class PushResultInteger {
		public int result;

		public PushResultInteger(int result) {
			this.result = result;
		}
	}

	/**
	 * EventBus calls this on the main thread because of its method name. The dialog is always
	 * dismissed, and any result other than -1 is passed to showMessage with the commit_alarm_set
	 * array.
	 */
	public void onEventMainThread(PushResultInteger event) {
		mPdWait.dismiss();
		if (event.result != -1) {
			AppPresenter.showMessage(R.array.commit_alarm_set, event.result);
		}
	}

	public void onResume() {
		super.onResume();
        
        LogUtil.v("FreecamPro", "onResume");
	}

	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate, so the bus drops its reference to this activity
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	class EquipmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the copied list and is zero when the list is null.
			return deviceList != null ? deviceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from deviceList by position, so getItem and getItemId are not
			// used for data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Captured as final for the click listener below. Because the listener is set again on
			// every bind, a recycled row always toggles the bean at its current position.
			final int currentPos = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) AlarmSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.alarm_setting_list_item,
						null);
				holder = new ViewHolder();
				holder.devName = (TextView) convertView
						.findViewById(R.id.alarm_setting_device_name_textview);
				holder.pushFlagView = (ImageView) convertView
						.findViewById(R.id.alarm_setting_imageview);
				holder.devicemanager_device_icon = (ImageView) convertView
						.findViewById(R.id.alarm_setting_device_imageview);
				holder.pushFlag = false;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (deviceList != null) {
				LogUtil.v("FreecamPro", "deviceList size = "+deviceList.size() + " postion = "+position  +" devname="+deviceList.get(position).devname +" pushflag="+deviceList.get(position).pushflag);
				holder.devName.setText(deviceList.get(position).devname);
				// Only the exact string "1" shows the on switch; every other value shows the off
				// switch.
				if (deviceList.get(position).pushflag.equals("1")) {
					holder.pushFlagView.setImageResource(R.drawable.switch_on_btn);
					holder.pushFlag = true;
				} else {
					holder.pushFlagView.setImageResource(R.drawable.switch_off_btn);
					holder.pushFlag = false;
				}
	            // A tap flips only the local copy and its image. Nothing reaches the server until
	            // save is pressed, and set() stores the same bean object back in place.
	            holder.pushFlagView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(deviceList.get(currentPos).pushflag.equals("1")){
							((ImageView)v).setImageResource(R.drawable.switch_off_btn);
							BeanCollections.DeviceBean bean = deviceList.get(currentPos);
							bean.pushflag = "0";
							deviceList.set(currentPos, bean);
						}else{
							((ImageView)v).setImageResource(R.drawable.switch_on_btn);
							BeanCollections.DeviceBean bean = deviceList.get(currentPos);
							bean.pushflag = "1";
							deviceList.set(currentPos, bean);
						}
					}
				});
				if (deviceList != null) {
					// Status 1, 2 or 3 shows the online icon. Status -5400, -2, -1 and every other
					// value show the plain icon.
					switch (deviceList.get(position).status) {

					case -5400:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment);
						break;
					case -2:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment);
						break;
					case -1:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment);
						break;
					case 1:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment_online);
						break;
					case 2:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment_online);
						break;
					case 3:
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment_online);
						break;
					default:
						holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
						break;
					}

					// A gidtype of "2" replaces whatever icon the status chose with
					// list_equipment_ip.
					if (deviceList.get(position).gidtype.equals("2")) {
						holder.devicemanager_device_icon
								.setImageResource(R.drawable.list_equipment_ip);
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView devName;
			ImageView pushFlagView;
			boolean pushFlag;
			ImageView devicemanager_device_icon;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.action_right_bto) {
			commitAlarmSet();

		}
	}

	private void commitAlarmSet() {
		// Allows one save at a time. A tap while the previous thread is alive does nothing and
		// does not show the dialog again.
		if (processThread != null && processThread.isAlive()) {
			return;
		}
		processThread = new Thread() {
			@Override
			public void run() {
				String ua =  AppPresenter.loginInstance.ua;
				// A return of 1 counts as success. Any other code is posted straight back, so -1
				// closes the dialog without a message.
				int ret = ProtocolInteractive.getInstance().alarmSetting(ua, "", deviceList);
				if (ret != 1) {
					Log.i("AlarmSettingActivity", "alarm isQuery set:" + ret);
					EventBus.getDefault().post(new PushResultInteger(ret));
				} else {
					// The server holds the flags now, so the app-wide beans take them too.
					for (BeanCollections.DeviceBean device : deviceList) {
						// Matches on devno, so every shared bean with that devno takes the copy's
						// flag.
						for (BeanCollections.DeviceBean shared : MonitorApp.mBeanCollections.dlist) {
							if (shared.devno.equals(device.devno)) {
								shared.pushflag = device.pushflag;
							}
						}
					}
					// Converts every device, not only the changed ones, into the push library's
					// bean type. Its flag field carries the pushflag string.
					List<com.goolink.net.BeanCollections.DeviceBean> pushDevices = new ArrayList<com.goolink.net.BeanCollections.DeviceBean>();
					for (BeanCollections.DeviceBean device : deviceList){
						com.goolink.net.BeanCollections.DeviceBean bean = new com.goolink.net.BeanCollections.DeviceBean();
						bean.comid = device.comid;
						bean.devname = device.devname;
						bean.devno = device.devno;
						bean.flag = device.pushflag;
						pushDevices.add(bean);
					}
					// The callback can run on any thread. EventBus still delivers the result to
					// onEventMainThread on the main thread.
					PushSDKManager.setPushSever(pushDevices, new INetResponse() {
						@Override
						public void onResult(int result) {
							Log.i("AlarmSettingActivity", "setPushSever result:" + result);
							EventBus.getDefault().post(new PushResultInteger(result));
						}
					});
				}
			}
		};
		// This method runs on the main thread and the result is delivered through the main
		// thread's queue. The dialog is therefore shown before any dismiss can run, even if the
		// thread finishes at once.
		processThread.start();
		mPdWait.showDialog();
	}

	/**
	 * Row taps do nothing; each switch is changed through its own image listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> AdapterView, View view, int position, long arg3) {
	}
	
}
