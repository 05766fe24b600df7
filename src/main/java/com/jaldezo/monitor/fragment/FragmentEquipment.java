/*
 * Shows the user's devices in a list and lets them open a device's info page or delete it with a
 * long press. Rows come from the shared collection in MonitorApp, and refreshDeviceList re-reads
 * it each time the page resumes or is shown again. The empty-list hint follows the login state,
 * but the rows follow whether the login list is null, and these two rules can differ. While
 * visible, the page is an EventBus subscriber: DeviceStatus events redraw the rows, and Integer
 * events from the background delete close the wait dialog. Locally stored devices are removed at
 * once, while logged-in devices are deleted through ProtocolInteractive on a worker thread.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChoiceDeviceTypeToAddActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolInteractive.DeviceStatus;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/** 设备列表 */
public class FragmentEquipment extends FragmentWithListener implements OnItemClickListener, OnItemLongClickListener {

	/**
	 * Stays null until onCreateView runs, so onHiddenChanged uses it to skip a refresh before any
	 * view exists.
	 */
	private View rootView;
	private EquipmentListAdapter equipmentAdapter;
	/** 登录时获取的设备列表 */
	ArrayList<DeviceBean> deviceList;
	/** 本地保存的设备信息 */
	ArrayList<DeviceBean> nativeDeviceList;
	ListView listView;
	LinearLayout no_info_layout;
	/**
	 * Shown while a server-side delete runs and dismissed by onEventMainThread(Integer) when that
	 * delete posts its result.
	 */
	private DialogUtil mPdWait;
	/**
	 * The delete worker; delDevice starts a new one only when this is null or has finished, so
	 * only one delete is in flight at a time.
	 */
	private Thread processThread;
	private int delPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_equipment, container, false);
		initView(rootView);
		mPdWait = new DialogUtil(getActivity());
		// A page added already shown gets no onHiddenChanged(false), so it subscribes here.
		if (!isHidden()) {
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register in onCreateView or onHiddenChanged, so events stop arriving once
		// the views are gone.
		EventBus.getDefault().unregister(this);
	}

	private void initView(View rootView) {

		equipmentAdapter = new EquipmentListAdapter();
		listView = (ListView) rootView.findViewById(R.id.list_view_equipment);
		listView.setAdapter(equipmentAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		no_info_layout = (LinearLayout) rootView.findViewById(R.id.no_info_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared lists on every resume, so changes made on other screens appear when
		// the user returns.
		refreshDeviceList();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// While hidden the page gets no status events; it catches up through refreshDeviceList
			// when shown again.
			EventBus.getDefault().unregister(this);
		}
		else {
			// onCreateView may have subscribed already when the page is added and shown at once.
			if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
			LogUtil.v("FreecamPro", "onResume");
			// 避免在第一次创建时也被调用
			if (rootView != null) {
				refreshDeviceList();
			}
		}
	}

	/** 刷新设备列表 */
	private void refreshDeviceList() {
		// These are references to the shared lists, not copies, so removing a row here also
		// removes it from MonitorApp.mBeanCollections.
		deviceList = MonitorApp.mBeanCollections.dlist;
		nativeDeviceList = MonitorApp.mBeanCollections.nativeDeviceList;
		// With no login, the hint follows the local list; with a login, it follows the list
		// fetched at login.
		if (AppPresenter.loginInstance == null) {
			if (nativeDeviceList == null || nativeDeviceList.size() == 0) {
				// 手动添加设备为空时，显示没有设备的提示
				no_info_layout.setVisibility(View.VISIBLE);
			}
			else {
				no_info_layout.setVisibility(View.GONE);
			}
		}
		else {
			if (deviceList == null || deviceList.size() == 0) {
				// 设备为空时，显示没有设备的提示
				no_info_layout.setVisibility(View.VISIBLE);
			}
			else {
				no_info_layout.setVisibility(View.GONE);
			}
		}

		// Makes the ListView call getCount and getView again with the lists just re-read.
		equipmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Rows come from deviceList whenever it is non-null, even if it is empty. nativeDeviceList is
	 * used only when deviceList is null; every method below keeps this same order.
	 */
	class EquipmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			if (deviceList != null) {
				size = deviceList.size();
			}
			else if (nativeDeviceList != null) {
				size = nativeDeviceList.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in deviceList or nativeDeviceList directly, so
			// getItem and getItemId carry no data.
			return null;
		}

		/**
		 * Removes from the login list only; when deviceList is null this does nothing.
		 */
		public void remove(int position) {
			if (deviceList != null) {
				deviceList.remove(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			DeviceBean devBean;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.localdevice_listview_item, null);
				holder = new ViewHolder();
				holder.devicemanager_device_icon = (ImageView) convertView
						.findViewById(R.id.devicemanager_device_icon);
				holder.devName = (TextView) convertView.findViewById(R.id.devicemanager_device_name);
				holder.devInfo = (TextView) convertView.findViewById(R.id.devicemanager_device_info);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getView runs only when getCount is above zero, so at least one list is non-null
			// here.
			if (deviceList != null || nativeDeviceList != null) {
				ArrayList<DeviceBean> vList = null;
				if (deviceList != null) {
					vList = deviceList;
				}
				else if (nativeDeviceList != null) {
					vList = nativeDeviceList;
				}
				if (vList != null) {
					// status is a numeric string; Integer.valueOf throws NumberFormatException on
					// anything else. For example, "1", "2" or "3" give the online icon, while
					// "-1", "-2", "-5400" or any other number give the plain icon.
					switch (Integer.valueOf(vList.get(position).status)) {
						case -5400:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment);
							break;
						case -2:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment);
							break;
						case -1:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment);
							break;
						case 1:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_online);
							break;
						case 2:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_online);
							break;
						case 3:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_online);
							break;
						default:
							holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment);
							break;
					}
					// A gidtype of "2" overrides the status icon with the IP icon, whatever the
					// status is.
					if (vList.get(position).gidtype.equals("2")) {
						holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_ip);
					}
				}

			}

			// The same deviceList-first order as getCount; if the else branch runs, deviceList is
			// null, so nativeDeviceList is the non-null list.
			if (deviceList != null) {
				LogUtil.v("FreecamPro", "deviceList size = " + deviceList.size() + " postion = " + position + " devname="
						+ deviceList.get(position).devname);
				holder.devName.setText(deviceList.get(position).devname);
				devBean = deviceList.get(position);
				String devinfo = devBean.devno + "," + getString(R.string.kChannelNum) + ":" + devBean.chanums;
				holder.devInfo.setText(devinfo);				
			}
			else {
				holder.devName.setText(nativeDeviceList.get(position).devname);
				devBean = nativeDeviceList.get(position);
				String devinfo = devBean.devno + "," + getString(R.string.kChannelNum) + ":" + devBean.chanums;
				holder.devInfo.setText(devinfo);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView devicemanager_device_icon;
			TextView devName;
			TextView devInfo;
		}

		/**
		 * Redraws only when the status carries the number of a device in deviceList; the page
		 * calls this only after checking that deviceList is non-null.
		 */
		public void onEventMainThread(DeviceStatus message) {
			for (DeviceBean bean : deviceList) {
				if (message.gid.equals(bean.devno)) {
					equipmentAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/** The adapter is no subscriber itself; status changes reach it through the page. */
	public void onEventMainThread(DeviceStatus message) {
		// Without a login list there is nothing to match against, so any status change redraws the
		// local rows.
		if (deviceList != null) {
			equipmentAdapter.onEventMainThread(message);
		} else {
			equipmentAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Integer event) {
		// The dialog is closed for any result, but the rows are redrawn only when the result is 1.
		mPdWait.dismiss();

		if (event == 1) {
			equipmentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Every view id takes the default branch: the device-type choice page when AppPresenter
		// reports that config is needed, otherwise the info page with no "dev" extra.
		switch (v.getId()) {
			default:
				if (AppPresenter.CheckIfNeedAddConfig()) {
					// 进入选择添加设备类型的页面
					Intent intent = new Intent(getActivity(), ChoiceDeviceTypeToAddActivity.class);
					startActivity(intent);
					LogUtil.v("FreecamPro", "onClick CheckIfNeedAddConfig");
				}
				else {
					Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
					startActivity(intent);
					LogUtil.v("FreecamPro", "onClick");
				}
				break;
		}
	}

	/** 删除设备 */
	private void delDevice(final DeviceBean bean) {
		// A long press while a delete is still running neither starts a second thread nor shows
		// the dialog again.
		if (processThread == null || !processThread.isAlive()) {

			processThread = new Thread() {
				@Override
				public void run() {
					// Runs off the main thread; the int result is posted through EventBus and
					// handled on the main thread by onEventMainThread(Integer).
					int ret = ProtocolInteractive.getInstance().delDevice(AppPresenter.loginInstance.ua, bean.devno);
					EventBus.getDefault().post(ret);
				}
			};
			processThread.start();
			mPdWait.showDialog();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
		final String DelConfirm = getString(R.string.kConformDelete);
		// Picks the dialog by which list is on screen, in the same order as the adapter.
		if (deviceList == null) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.kWarning))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(DelConfirm)
					.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentEquipment.this.delPosition = which;
							String gid = nativeDeviceList.get(pos).devno;
							// A device in use in preview or playback is not deleted; this local
							// branch also posts Stop_Live before telling the user.
							if (FragmentPreview.isDevicePlaying(gid) || FragmentPlayback.isDevicePlaying(gid)) {
								EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
								AppPresenter.showMessage(getString(R.string.kDeviceIsPlaying_prevent_delete));
								return;
							}
							// Removes the device from EyeDeviceManager by name, then from the
							// list, then refreshes the manager's list, then redraws; pos is the
							// position captured when the long press happened.
							EyeDeviceManager.getInstance().removeDeviceInfo(nativeDeviceList.get(pos).devname);
							nativeDeviceList.remove(pos);
							EyeDeviceManager.getInstance().updataDeviceList();
							equipmentAdapter.notifyDataSetChanged();

						}
					}).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		else {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.kWarning))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(DelConfirm)
					.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentEquipment.this.delPosition = which;
							String gid = deviceList.get(pos).devno;
							// Same in-use check as the local branch, but without posting
							// Stop_Live.
							if (FragmentPreview.isDevicePlaying(gid) || FragmentPlayback.isDevicePlaying(gid)) {
								AppPresenter.showMessage(getString(R.string.kDeviceIsPlaying_prevent_delete));
								return;
							}
							// The server branch removes nothing from the list here; the row
							// changes only after the delete thread posts its result.
							delDevice(deviceList.get(pos));
						}
					}).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

		// Returning true consumes the long press, so the same touch does not also open the info
		// page through onItemClick.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
		// Uses the same list order as the adapter, so position points at the row the user tapped.
		if (deviceList != null) {
			DeviceBean bean = deviceList.get(position);

			intent.putExtra("dev", bean);
			startActivity(intent);
		}
		else if (nativeDeviceList != null) {
			DeviceBean bean = nativeDeviceList.get(position);

			intent.putExtra("dev", bean);
			startActivity(intent);
		}
		else {
			// With both lists null there is nothing to open, and nothing is logged.
			return;
		}
		LogUtil.v("FreecamPro", "onItemClick  arg2 =" + position + " arg3=" + id);
	}
}
