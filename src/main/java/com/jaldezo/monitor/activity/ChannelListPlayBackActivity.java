/*
 * Lets the user pick device channels and an hour range, then starts playback of those channels by
 * stamping the range on each chosen DeviceInfo, posting a PlayInfoMessage on EventBus and closing.
 * onCreate reads preselected channels from the intent, builds groups with loadGroups (which
 * pre-checks matching channels) and binds them through EListAdapter under a header holding the two
 * time checkboxes. Every selection change goes through handler message 0, which rebuilds
 * selectedChildren from the groups' checked children and relabels the start button. The two time
 * checkboxes share one MyDatePicker, and its listener writes to whichever box is checked.
 * DeviceStatus events from EventBus update a group's status icon.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.ui.component.MyDatePicker;
import com.jaldezo.monitor.ui.component.OnCalendarChangedListener;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ChannelListPlayBackActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	EListAdapter adapter;
	ChannelExpandableListView listView;
	ArrayList<Group> groups;
	/**
	 * Rebuilt from scratch by handler message 0 on every selection change; the start button reads
	 * it, so it is current only after that message has run.
	 */
	ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
	TextView start_playback;
	/**
	 * Channels handed in by the caller; read only by setChildChecked while groups are built, to
	 * pre-check matching channels.
	 */
	ArrayList<DeviceInfo> intentChildren;
	/**
	 * Formats to hour precision only, so the minutes of the default end time are kept in
	 * cboxEndTime but never shown in its label.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH",Locale.getDefault());
	CheckBox cbox_time_start;
	CheckBox cbox_time_end;
	/**
	 * Both bounds are set to defaults in initTimePicker and later replaced by dateListener; the
	 * start button compares and applies them.
	 */
	Date cboxStartTime;
	Date cboxEndTime;
	MyDatePicker myDatePicker;
	RelativeLayout time_picker_layout;
	String cboxStartStr;
	String cboxEndStr;
	OnCalendarChangedListener dateListener;
	LinearLayout headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; registration is what delivers DeviceStatus events
		// to onEventMainThread.
		EventBus.getDefault().register(this);

		setTitle(R.string.kListChannel);
		setContentView(R.layout.playback_channel_list_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		initActionBar();
		// Must run before the header is added to the list, because it inflates headerView, and
		// before any click on the start button, which reads cboxStartTime and cboxEndTime.
		initTimePicker();

		try {
			// The cast is unchecked. If reading the extra fails, intentChildren stays null and
			// nothing is preselected.
			intentChildren = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("beans");
		} catch (Exception e) {
			e.printStackTrace();
		}

		start_playback = (TextView) findViewById(R.id.playback_start_btn);
		start_playback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: nothing selected, more than four, more than one under the
				// "OnlyView" app name, then the time order. For example, five selected channels
				// show the four-channel toast even if the times are also wrong.
				if (selectedChildren.size() <= 0) {
					ToastUtil.showToast(ChannelListPlayBackActivity.this, getResources().getString(R.string.kSelectAtLeastOneChannel));
				} else if (selectedChildren.size() > 4) {
					ToastUtil.showToast(ChannelListPlayBackActivity.this, getResources().getString(R.string.kStartMostChannel4));
				} else if (AppPresenter.getAppName().equals("OnlyView") && selectedChildren.size() > 1) {
					ToastUtil.showToast(ChannelListPlayBackActivity.this, R.string.kOnlyOneChannelSupport);
				} else {
					// before() is strict, so equal start and end times are rejected. The defaults
					// (start 24 hours back on the hour, end now) always pass.
					if (cboxStartTime.before(cboxEndTime)) {
						finish();
						// The range is written into each selected DeviceInfo before posting, so
						// whoever receives the PlayInfoMessage sees the chosen times on every
						// channel.
						for (DeviceInfo info : selectedChildren) {
							info.setVodStartTime(cboxStartTime);
							info.setVodEndTime(cboxEndTime);
						}
						EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, PlayInfoMessage.Play_Back));
					} else {
						Toast.makeText(ChannelListPlayBackActivity.this, getString(R.string.kStartDateMoreThanEndDate), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Created before loadGroups, which clears and fills it, and before the adapter, which
		// reads it directly.
		groups = new ArrayList<Group>();
		// Must run after intentChildren is read, because setChildChecked uses it to pre-check the
		// channels passed in with the intent.
		loadGroups();
		listView = (ChannelExpandableListView) findViewById(R.id.playback_channel_expandablelistview);
		// The header is added before setAdapter; ListView on older platform versions refuses
		// headers added after an adapter is set.
		listView.addHeaderView(headerView);
		adapter = new EListAdapter(this);
		listView.setAdapter(adapter);

		// A pull to refresh reloads nothing; it only dismisses the refresh indicator after three
		// seconds.
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed((new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}), 3000);
			}
		});

		// Collapsing every other group keeps at most one group expanded at a time.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < groups.size(); i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});

		// Applies the orientation rules once at startup, since the system calls
		// onConfigurationChanged only on later changes.
		onConfigurationChanged(this.getResources().getConfiguration());
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initTimePicker(){
		cboxStartStr = getString(R.string.kStartTime);
		cboxEndStr = getString(R.string.kEndTime);
		headerView = (LinearLayout) View.inflate(this,R.layout.playback_channel_list_header_view,null);
		cbox_time_start = (CheckBox) headerView.findViewById(R.id.cbox_time_start);
		cbox_time_end = (CheckBox) headerView.findViewById(R.id.cbox_time_end);
		cbox_time_start.setOnCheckedChangeListener(this);
		cbox_time_end.setOnCheckedChangeListener(this);

		time_picker_layout = (RelativeLayout) findViewById(R.id.date_time_picker_layout);
		dateListener = new OnCalendarChangedListener() {
			@Override
			public void onChanged(Calendar date) {
				// onCheckedChanged never leaves both boxes checked, so each picker change updates
				// at most one bound. With neither checked, the change is dropped.
				if (cbox_time_start.isChecked()) {
					cboxStartTime = date.getTime();
					cbox_time_start.setText(cboxStartStr +":  "+dateFormat.format(cboxStartTime));
				}
				if (cbox_time_end.isChecked()) {
					cboxEndTime = date.getTime();
					cbox_time_end.setText(cboxEndStr +":  "+dateFormat.format(cboxEndTime));
				}
			}
		};

		myDatePicker = new MyDatePicker(this, time_picker_layout, dateListener);
		// Example: at 14:37 the end time stays 14:37 (labelled hour 14), and the start becomes
		// 14:00:00.000 of the previous day.
		Calendar calendar = Calendar.getInstance();
		cboxEndTime = calendar.getTime();
		cbox_time_end.setText(cboxEndStr+":  "+dateFormat.format(cboxEndTime));
		calendar.add(Calendar.HOUR_OF_DAY, -24);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		cboxStartTime = calendar.getTime();
		cbox_time_start.setText(cboxStartStr+":  " + dateFormat.format(cboxStartTime));

		// Touching the overlay hides the picker but leaves the time checkbox checked; returning
		// true consumes the touch so nothing under the overlay receives it.
		time_picker_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				time_picker_layout.setVisibility(View.GONE);
				return true;
			}
		});
	}

	/**
	 * Keeps the two time boxes mutually exclusive. Checking start calls setChecked(false) on end,
	 * which re-enters this method with end unchecked; start is already checked there, so the
	 * picker stays visible and is loaded with the start time. The picker is hidden only when the
	 * last checked box is unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cbox_time_start:
				if (isChecked) {
					cbox_time_end.setChecked(false);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(cboxStartTime);
					myDatePicker.setCalendar(calendar);
					time_picker_layout.setVisibility(View.VISIBLE);

				} else {
					if (!cbox_time_end.isChecked()) {
						time_picker_layout.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.cbox_time_end:
				if (isChecked) {
					cbox_time_start.setChecked(false);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(cboxEndTime);
					myDatePicker.setCalendar(calendar);
					time_picker_layout.setVisibility(View.VISIBLE);
				} else {
					if (!cbox_time_start.isChecked()) {
						time_picker_layout.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	/**
	 * Needs the custom action bar view set in onCreate first, because every view it configures is
	 * looked up inside it.
	 */
	private void initActionBar() {
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setVisibility(View.GONE);

		TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}

	/**
	 * Builds one group per device, taking the logged-in list or, without a login, the native list,
	 * and then appends one group per favorite. Favorites are added only when the device list is
	 * non-null. Each child is pre-checked against intentChildren as it is created.
	 */
	private void loadGroups() {
		groups.clear();
		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		if (AppPresenter.loginInstance == null) {
			dlist = MonitorApp.mBeanCollections.nativeDeviceList;
		}
		if (dlist != null) {
			Iterator<BeanCollections.DeviceBean> listh = dlist.iterator();
			while (listh.hasNext()) {
				BeanCollections.DeviceBean devBean = listh.next();
				Group group = new Group(devBean.devno, devBean.devname);
				group.setStatus(devBean.status);
				group.setGidtype(devBean.gidtype);
				group.setType(0);
				// chanums is parsed on every pass; a non-numeric value throws
				// NumberFormatException. Channel indexes start at 0, but the default name counts
				// from 1. For example, chanums "4" gives channels 0 to 3, and channel 0 is named
				// from key "0" in the map or else kCamera plus "1".
				for (int i = 0; i < Integer.valueOf(devBean.chanums); i++) {
					String channelName = getResources().getString(R.string.kCamera) + (i + 1);
					// The parsed name map is cached on the bean, so later loads reuse it instead
					// of splitting chaname again.
					if (devBean.chNameMap == null) {
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
						if (devBean.chNameMap.containsKey(i + "")) {
							channelName = devBean.chNameMap.get(i + "");
						}
					} else {
						if (devBean.chNameMap.containsKey(i + "")) {
							channelName = devBean.chNameMap.get(i + "");
						}
					}
					LogUtil.v("FreecamPro", "devname = " + devBean.devname + " channelname=" + channelName);
					DeviceInfo child = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser,
							devBean.devpwd, i, channelName, devBean.gidtype);
					setChildChecked(child);
					group.addChildrenItem(child);
				}
				groups.add(group);
				LogUtil.v("FreecamPro", "devname=" + group.getTitle());
			}
			// The message is handled on the main thread after onCreate returns, by which point the
			// adapter exists. It fills selectedChildren and the button label from the pre-checked
			// channels.
			handler.sendEmptyMessageDelayed(0, 100);
			ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
			if (clist != null) {
				Iterator<BeanCollections.FavoriteDeviceBean> listc = clist.iterator();
				while (listc.hasNext()) {
					BeanCollections.FavoriteDeviceBean devBean = listc.next();
					Group group = new Group(devBean.devno, devBean.cname);
					group.setType(1);
					if (devBean.chNameMap == null) {
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
					}

					// A favorite's channels come from the entries of its name map, so only
					// channels with a name appear, in the map's iteration order, and a non-numeric
					// key throws. Every favorite child gets gidtype "1".
					Iterator<Map.Entry<String, String>> iter = devBean.chNameMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName = entry.getValue();
						LogUtil.v("FreecamPro", "favname = " + devBean.cname + "index= " + channel + " channelname=" + channelName);
						DeviceInfo child = new DeviceInfo(devBean.devno, devBean.cname, devBean.devuser,
								devBean.devpwd, channel, channelName, "1");
						setChildChecked(child);
						group.addChildrenItem(child);
					}
					groups.add(group);
					LogUtil.v("FreecamPro", "favname=" + group.getTitle());
				}
			}
		}
	}

	/**
	 * A child matches a caller channel when the device numbers are equal ignoring case and the
	 * channel indexes are equal. It stops at the first match and never unchecks.
	 */
	private void setChildChecked(DeviceInfo child) {
		if (intentChildren != null && intentChildren.size() > 0) {
			for (DeviceInfo info : intentChildren) {
				if (info.getDevno().equalsIgnoreCase(child.getDevno()) && info.getChannel() == (child.getChannel())) {
					child.setChecked(true);
					return;
				}
			}
		}
	}

	/**
	 * Message 0 is the only case handled. It refreshes the list, recounts the checked children
	 * over all groups and sets the start button text and colour from that count.
	 */
	Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					adapter.notifyDataSetChanged();
					selectedChildren.clear();
					for (Group group : groups) {
						for (int i = 0; i < group.getChildrenCount(); i++) {
							DeviceInfo child = group.getChildItem(i);
							if (child.isChecked())
								selectedChildren.add(child);
						}

					}
					int size = selectedChildren.size();
					start_playback.setTextColor(getResources().getColor(R.color.start_liveview_button_selector));
					start_playback.setText(R.string.kSelectChannel);
					// Example: 0 checked keeps the plain kSelectChannel label; 2 checked shows
					// kStartPlayback followed by "(2)"; 6 checked turns the text red and shows
					// kSelectUpTo4Channels followed by "(6)".
					if (selectedChildren.size() > 0) {
						if (selectedChildren.size() > 4) {
							start_playback.setTextColor(getResources().getColor(R.color.red));
							String string = getResources().getString(R.string.kSelectUpTo4Channels)+"("+size+")";
							start_playback.setText(string);
						} else {
							String string = getResources().getString(R.string.kStartPlayback)+"("+size+")";
							start_playback.setText(string);
						}
					}
					break;
			}
		}
	};

	/**
	 * Landscape hides the status bar and action bar, and portrait shows them again; any other
	 * orientation value leaves both unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				ActivityUtil.hideStatusBar(this, true);
				getActionBar().hide();
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				ActivityUtil.hideStatusBar(this, false);
				getActionBar().show();
				break;
		}
	}

	/**
	 * Reads the activity's groups list directly, so the groups must be changed on the main thread
	 * and followed by notifyDataSetChanged (handler message 0 does this). Group and child ids are
	 * their positions.
	 */
	@SuppressLint("InflateParams")
	public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

		private class ViewHolder {
			ImageView type;
			CheckBox checkBox;
			TextView tv;
			TextView divider;
		}

		private Context context;

		public EListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getChildrenCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final Group group = (Group) getGroup(groupPosition);
			ViewHolder holder;
			// Recycled group rows keep their ViewHolder in the tag, so the findViewById lookups
			// happen only when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.type = (ImageView) convertView.findViewById(R.id.channel_listitem_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_imageview);
				holder.divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(group.getTitle());

			// Status 1, 2 and 3 show the online icon, and every other value the plain one. A
			// gidtype of "2" then overrides either with the IP icon.
			switch (group.getStatus()) {
				case -1:
					holder.type.setImageResource(R.drawable.list_equipment);
					break;
				case 1:
					holder.type.setImageResource(R.drawable.list_equipment_online);
					break;
				case 2:
					holder.type.setImageResource(R.drawable.list_equipment_online);
					break;
				case 3:
					holder.type.setImageResource(R.drawable.list_equipment_online);
					break;
				case -2:
					holder.type.setImageResource(R.drawable.list_equipment);
					break;
				case -5400:
					holder.type.setImageResource(R.drawable.list_equipment);
					break;
				default:
					holder.type.setImageResource(R.drawable.list_equipment);
					break;
			}
			if ("2".equals(group.getGidtype())) {
				holder.type.setImageResource(R.drawable.list_equipment_ip);
			}

			// Each state from getCheckState sets the box: 0 is unchecked, 1 (some children) is
			// checked with the group-box drawable, and 2 (all children) is checked with the
			// item-box drawable.
			int checkState = group.getCheckState();
			//状态机
			switch (checkState) {
				case 0:
					holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
					holder.checkBox.setChecked(false);
					break;
				case 1:
					holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
					holder.checkBox.setChecked(true);
					break;
				case 2:
					holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
					holder.checkBox.setChecked(true);
					break;
			}
			switch (group.getType()) {
				case 1:
					holder.type.setBackgroundResource(R.drawable.list_collection_channel);
					break;
				default:
					holder.type.setBackgroundResource(R.drawable.list_equipment);
					break;
			}

			// The divider is hidden under an expanded group and under the last group, so it shows
			// only between collapsed groups.
			if (listView.isGroupExpanded(groupPosition)) {
				holder.divider.setVisibility(View.GONE);
			} else {
				if (groupPosition == groups.size() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}

			// A new listener is bound on every call, so a recycled row always acts on the group
			// position it now shows.
			Group_CheckBox_Click click = new Group_CheckBox_Click(groupPosition);
			holder.checkBox.setOnClickListener(click);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);

			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_child_item, null);
			}

			TextView name = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
			TextView info = (TextView) convertView.findViewById(R.id.channel_listitem_text_1);
			name.setText(child.getChannelName());
			info.setVisibility(View.GONE);

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_cbox);
			checkBox.setChecked(child.getChecked());

			Child_CheckBox_Click click = new Child_CheckBox_Click(groupPosition, childPosition);
			convertView.setOnClickListener(click);
			return convertView;
		}

		class Child_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				handleClick(childPosition, groupPosition);
			}
		}

		class Group_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				// Only a group with no checked children becomes fully checked; a partly or fully
				// checked group is fully unchecked. For example, 2 of 4 checked becomes 0 of 4.
				boolean groupNeedChecked = false;
				if (groups.get(groupPosition).getCheckState() == 0) {
					groupNeedChecked = true;
				}
				int childrenCount = groups.get(groupPosition).getChildrenCount();
				for (int i = 0; i < childrenCount; i++) {
					groups.get(groupPosition).getChildItem(i).setChecked(groupNeedChecked);
				}
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * Toggles one channel, then lets handler message 0 redraw the list and recount the
		 * selection.
		 */
		public void handleClick(int childPosition, int groupPosition) {
			groups.get(groupPosition).getChildItem(childPosition).toggle();
			handler.sendEmptyMessage(0);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Returning true marks the click as handled; the toggling itself is done by the row's own
		 * listener set in getChildView.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return true;
		}
	}

	public class Group {

		private String gidtype;
		private int status;
		private int type = 0; //0 为设备列表  1为收藏列表
		private String id;
		private String title;
		private ArrayList<DeviceInfo> children;

		public Group(String id, String title) {
			this.status = 0;
			this.title = title;
			children = new ArrayList<DeviceInfo>();
		}

		public String getGidtype() {
			return gidtype;
		}

		public void setGidtype(String gidtype) {
			this.gidtype = gidtype;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void addChildrenItem(DeviceInfo child) {
			children.add(child);
		}

		public int getChildrenCount() {
			return children.size();
		}

		public DeviceInfo getChildItem(int index) {
			return children.get(index);
		}

		/**
		 * Counts the checked children: none gives 0, all gives 2, and some gives 1. An empty group
		 * gives 0, because the zero-count test comes first. For example, 3 of 3 checked gives 2,
		 * and 1 of 3 gives 1.
		 */
		public int getCheckState() {
			int childrenCheckCount = 0;
			int checkState = 0;
			for (int i = 0; i < children.size(); i++) {
				if (getChildItem(i).getChecked()) {
					childrenCheckCount++;
				}
			}
			if (childrenCheckCount == 0) {
				checkState = 0;
			} else if (childrenCheckCount == children.size()) {
				checkState = 2;
			} else {
				checkState = 1;
			}
			return checkState;
		}
	}

	/**
	 * EventBus 2 delivers DeviceStatus here on the main thread because of the onEventMainThread
	 * method name, so groups and the adapter are touched on the UI thread.
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus message) {
		System.out.println("isQuery ========" + message.status);
		for (Group group : groups) {
			// Matches a device by the device number of the group's first child and updates only
			// the first matching group. A group without children is passed over.
			if (!group.children.isEmpty() && message.gid.equals(group.children.get(0).getDevno())) {
				group.setStatus(message.status);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}
}
