/*
 * Shows the devices and favorites as an expandable list of channels that the user checks, either
 * to start live view or to save them as a new favorite. loadGroups builds groups from the shared
 * MonitorApp device and favorite lists and pre-checks channels passed in the "beans" extra.
 * EListAdapter draws rows straight from groups and changes their check state. Every check change
 * sends message 0 to handler, which refreshes the adapter, rebuilds selectedChildren and relabels
 * the start button, so selectedChildren is current only after that message runs. EventBus events
 * update device status, reload the list after an add or edit, and dismiss the wait dialog.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the onEventMainThread
 * methods receive events only between those two calls.
 */
public class ChannelListActivity extends BaseActivity{

	ChannelExpandableListView listView;
	RelativeLayout main_layout;
	private DialogUtil mPdWait;
	EListAdapter adapter;
	TextView start_liveview;
	ImageView favorite_add_imageview;
	/**
	 * Backing list of the adapter: device groups first, then stored favorites, with any favorite
	 * added on this screen put at index 0. Group positions in the list view are indexes into this
	 * list.
	 */
	ArrayList<Group> groups = new ArrayList<Group>(); 
	/**
	 * Channels checked across all groups, rebuilt by message 0. The start button posts this list
	 * and the favorite button copies its entries into a new group.
	 */
	ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
	/**
	 * Channels handed in by the caller. They are used only to pre-check matching channels when
	 * loadGroups builds the list.
	 */
	ArrayList<DeviceInfo> intentChildren;
	/**
	 * Read from the "isStop" extra. When it is true and intentChildren is not empty, the wait
	 * dialog shows and no channel starts checked.
	 */
	boolean isStop;
	/**
	 * Holds the delete request thread, so a second delete is not started while one is still
	 * running.
	 */
	private Thread processThread;
	/**
	 * A static counter, so favorite ids such as faver0 and faver1 keep counting up across
	 * instances of this activity within the process.
	 */
	static int faverCount=0;
	/**
	 * Created while the activity is built on the main thread, so its messages run there. Message 0
	 * refreshes the list and the selection, and message 2 dismisses the wait dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					adapter.notifyDataSetChanged();
					// Rebuilt from scratch by walking every group in list order. A DeviceInfo held
					// by two groups is added once for each group that holds it.
					selectedChildren.clear();
					for(Group group:groups)
					{
						for(int i=0;i<group.getChildrenCount();i++)
						{
							DeviceInfo child=group.getChildItem(i);
							if(child.isChecked())
							{
								selectedChildren.add(child);
							}
						}
					}
					// The text is reset before the count is appended, so counts do not pile up.
					// With three checked channels the label reads the start text followed by (3).
					start_liveview.setText(R.string.kStartLiveView);
					if(selectedChildren.size()>0)
					{
						start_liveview.append("("+selectedChildren.size()+")");
					}
					
					break;
				case 2:
					mPdWait.dismiss();
					break;
				default:
					break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setTitle(R.string.kListChannel);
		setContentView(R.layout.channel_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		try {
			// An unchecked cast of the serialized extra. A missing extra leaves intentChildren
			// null, and if reading throws, the exception is only printed and isStop stays false.
			intentChildren = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("beans");
			isStop=getIntent().getBooleanExtra("isStop", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPdWait=new DialogUtil(this);
		// Clearing intentChildren means setChildChecked finds no match, so the list opens with
		// nothing checked while the wait dialog is shown.
		if(isStop&&intentChildren.size()>0) {
			mPdWait.showDialog();
			intentChildren.clear();
		}
		// Dismisses the wait dialog after two seconds whether or not it was shown. A
		// "Close_Completed" event can dismiss it sooner.
		handler.sendEmptyMessageDelayed(2, 2000);
		start_liveview = (TextView) findViewById(R.id.start_liveview);
		start_liveview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes selectedChildren as it stands, so an empty list is posted when nothing is
				// checked, and then closes this screen.
				EventBus.getDefault().post(new PlayInfoMessage(selectedChildren,PlayInfoMessage.Play_Live));
				ChannelListActivity.this.finish();
			}
		});
		favorite_add_imageview = (ImageView) findViewById(R.id.favorite_add_imageview);
		favorite_add_imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check relies on the last message 0, which is queued right after each toggle.
				if(selectedChildren.size()<1){
					Toast.makeText(getApplicationContext(), 
							R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT).show();
				}else {
					final EditText editText=new EditText(ChannelListActivity.this);
					editText.setLayoutParams(new ViewGroup.LayoutParams(
							  ViewGroup.LayoutParams.MATCH_PARENT,
							   ViewGroup.LayoutParams.WRAP_CONTENT));
					editText.setBackgroundColor(Color.TRANSPARENT);
					AlertDialog dialog=new AlertDialog.Builder(ChannelListActivity.this).setTitle(R.string.kInputFavoriteName)
								.setView(editText)
								.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {					
					
								public void onClick(DialogInterface dialog, int which) {
									String name=editText.getText().toString();
									// An empty name only shows a toast. The dialog has already
									// closed, so the user must tap the favorite button again.
									if(name==null||name.length()<1){
										Toast.makeText(getApplicationContext(), 
												R.string.kErrorFavoriteNameNull, Toast.LENGTH_SHORT).show();
									}else {
										// The id comes from faverCount, so two favorites with the
										// same name still get different ids. Type 1 picks the
										// favorite icon and makes the long-press handler ignore
										// this group.
										Group group=new Group("faver"+faverCount++,name);
										group.setType(1);
										// The new group holds the same DeviceInfo objects as the
										// groups they came from, so toggling a channel in one
										// group also toggles it in the other.
										Iterator<DeviceInfo> iter=selectedChildren.iterator();
										while(iter.hasNext()){
											DeviceInfo eChild=iter.next();
											group.addChildrenItem(eChild);
										}
										// insert the new favorite at the top of the list
										Collections.reverse(groups);
										// Reversing, appending and reversing again keeps the old
										// order with the new group first. For [A, B] the steps
										// give [B, A], then [B, A, F], then [F, B, A].
										groups.add(group);
										Collections.reverse(groups);
										// This group exists only in groups. loadGroups clears
										// groups and rebuilds it from the MonitorApp lists, so the
										// group is gone after any reload.
										handler.sendEmptyMessage(0);
									}
								}
							}).setNegativeButton(R.string.kCancel, null)
									.create();
					dialog.show();
				}
			}
		});
		// A fresh list replaces the field's initial one before loadGroups or the adapter reads it.
		groups = new ArrayList<Group>();
		// loadGroups runs before the adapter exists. It only queues message 0 with a delay, and
		// the handler runs after onCreate returns, by which time the adapter has been assigned.
		loadGroups();
		listView = (ChannelExpandableListView) findViewById(R.id.channel_expandablelistview);
		adapter = new EListAdapter(this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull-to-refresh gesture reloads no data. It only ends the refresh indicator
				// after three seconds.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() { listView.onRefreshComplete(); }
				}, 3000);
			}
		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override public void onGroupExpand(int groupPosition) {
				// Keeps at most one group expanded by collapsing every other index when a group
				// opens.
				for (int i = 0; i < groups.size(); i++) {
					if (i == groupPosition) {
						continue;
					}
					listView.collapseGroup(i);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a device group acts, on the device whose id the group holds.
				long packed = listView.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					return false;
				}
				Group group = groups.get(ExpandableListView.getPackedPositionGroup(packed));
				if (group.getType() != 0) {
					return false;
				}
				// Picks the list the same way loadGroups and editDevice do, using the same
				// loginInstance test, so the index found here points at the same bean in each of
				// them.
				ArrayList<BeanCollections.DeviceBean> devices = AppPresenter.loginInstance == null
						? MonitorApp.mBeanCollections.nativeDeviceList : MonitorApp.mBeanCollections.dlist;
				for (int i = 0; i < devices.size(); i++) {
					// The group id was set from devno in loadGroups. Returning the result of
					// onLongClick, which is true, consumes the long press.
					if (devices.get(i).devno.equals(group.getId())) {
						return onLongClick(i);
					}
				}
				return false;
			}
		});
		// Called directly so the status bar matches the orientation the screen opens in.
		onConfigurationChanged(this.getResources().getConfiguration()); //获取设置的配置信息
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initActionBar() {
		// These views come from the custom action bar layout set in onCreate, so this must run
		// after setCustomView.
		ImageButton btn_action_left = (ImageButton) (getActionBar().getCustomView().findViewById(R.id.action_left_bto));
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelListActivity.this.finish();
			}
		});
		ImageButton btn_action_right = (ImageButton) (getActionBar().getCustomView().findViewById(R.id.action_right_bto));
		btn_action_right.setImageResource(R.drawable.device_add_selector);
		btn_action_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens one of two add screens depending on CheckIfNeedAddConfig. Nothing is
				// reloaded here; a later EquipmentEventMsg triggers any reload.
				if(AppPresenter.CheckIfNeedAddConfig()){
					Intent intent=new Intent(ChannelListActivity.this, ChoiceDeviceTypeToAddActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(ChannelListActivity.this, EquipmentInfoActivity.class);
					startActivity(intent);
					LogUtil.v("FreecamPro", "onClick");
				}
			}
		});

		TextView tv_title = (TextView) (getActionBar().getCustomView().findViewById(R.id.action_title_text));
		tv_title.setText(getTitle());
	}
	/**
	 * Builds groups from the device list when logged in, or from the local list when loginInstance
	 * is null, then appends the favorites. If the device list is null, favorites are skipped as
	 * well. New DeviceInfo objects are created each time, so only channels in intentChildren come
	 * back checked.
	 */
	private void loadGroups(){
		// Every reload starts from an empty list. Check states come only from intentChildren, not
		// from what the user has checked since the screen opened.
		groups.clear();
		ArrayList<BeanCollections.DeviceBean> dlist=MonitorApp.mBeanCollections.dlist;
		if(AppPresenter.loginInstance==null){
			dlist=MonitorApp.mBeanCollections.nativeDeviceList;
		}
		if(dlist!=null){
			Iterator<BeanCollections.DeviceBean> diter=dlist.iterator();
			while(diter.hasNext()){
				BeanCollections.DeviceBean devBean=diter.next();
				Group group=new Group(devBean.devno,devBean.devname);
				group.setStatus(devBean.status);
				group.setGidtype(devBean.gidtype);
				group.setType(0);
				// chanums is a string, so Integer.valueOf throws if it is not numeric, and a value
				// of 0 gives a group with no children. With "4", channels 0 to 3 get the camera
				// label plus 1 to 4, unless chNameMap has a name under keys "0" to "3".
				for(int i=0;i<Integer.valueOf(devBean.chanums).intValue();i++){
					String channelName = getResources().getString(R.string.kCamera)+(i+1);
					// chNameMap is parsed from chaname once and kept on the bean, so later loads
					// reuse it. Both branches then look up the same key.
					if(devBean.chNameMap==null){
						devBean.chNameMap=BeanCollections.splitterChName(devBean.chaname);
						if(devBean.chNameMap.containsKey(""+i)){
							channelName=devBean.chNameMap.get(""+i);
						}
					}else {
						if(devBean.chNameMap.containsKey(""+i)){
							channelName=devBean.chNameMap.get(""+i);
						}
					}
					LogUtil.v("FreecamPro", "devname = "+devBean.devname+" channelname="+channelName);
					// Each child carries the device's credentials and gidtype, so the channel can
					// be played without going back to the bean.
					DeviceInfo child=new DeviceInfo(devBean.devno,devBean.devname,devBean.devuser,devBean.devpwd,i,channelName, devBean.gidtype);
					setChildChecked(child);
					group.addChildrenItem(child);
				}
				groups.add(group);
				LogUtil.v("FreecamPro", "devname="+group.getTitle());
			}
			// Queued before the favorites are added. The 100 ms delay lets it run only after this
			// method returns on the main thread, so the refresh and the count include favorites.
			handler.sendEmptyMessageDelayed(0,100);
			ArrayList<BeanCollections.FavoriteDeviceBean> clist=MonitorApp.mBeanCollections.clist;
			if(clist!=null){
				Iterator<BeanCollections.FavoriteDeviceBean> iter=clist.iterator();
				while(iter.hasNext()){
					BeanCollections.FavoriteDeviceBean devBean=iter.next();
					Group group=new Group(devBean.devno,devBean.cname);
					group.setType(1);
					if(devBean.chNameMap==null){
						devBean.chNameMap=BeanCollections.splitterChName(devBean.chaname);
					}
					// A favorite's channels come from the keys of its parsed name map. The map's
					// iteration order sets the child order, and each key must be a decimal channel
					// number for Integer.valueOf.
					Iterator<Map.Entry<String, String>> iterator = devBean.chNameMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> entry = iterator.next();
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName = entry.getValue();
						LogUtil.v("FreecamPro", "favname = "+devBean.cname+"index= "+channel+" channelname="+channelName);
						// Favorite children always get gidtype "1", whatever the stored device's
						// type.
						DeviceInfo child=new DeviceInfo(devBean.devno,devBean.cname,devBean.devuser,devBean.devpwd,channel.intValue(),channelName, "1");
						setChildChecked(child);
						group.addChildrenItem(child);
					}
					groups.add(group);
					LogUtil.v("FreecamPro", "favname="+group.getTitle());
				}
			}
		}
	}
	
	/**
	 * Marks a child checked if any entry in intentChildren has the same devno, ignoring case, and
	 * the same channel.
	 */
	private void setChildChecked(DeviceInfo child) {
		// A null or empty intentChildren leaves the child unchecked. Otherwise the loop stops at
		// the first entry with the same devno and channel.
		if(intentChildren!=null&&intentChildren.size()>0){
			Iterator<DeviceInfo> iterator = intentChildren.iterator();
			while(iterator.hasNext()){
				DeviceInfo child0 = iterator.next();
				if(child0.getDevno().equalsIgnoreCase(child.getDevno()) && child0.getChannel() == child.getChannel()){
					child.setChecked(true);
					break;
				}
			}
		}
	}
	
	/**
	 * One list row: a device (type 0) with all its channels, or a favorite (type 1) with the
	 * channels it stores. status and gidtype only choose the icon.
	 */
	public class Group
	{
		private int type = 0; //0表示设备 1表示收藏
		private int status = 0; //在线状态
		private String gidtype;
		private String id;
		private String title;
		private ArrayList<DeviceInfo> children;

		public Group(String id, String title){
			this.id = id;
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
		public String getId(){
			return id;
		}
		public String getTitle() {
			return title;
		}
		public void addChildrenItem(DeviceInfo child){
			children.add(child);
		}
		public int getChildrenCount(){
			return children.size();
		}
		public DeviceInfo getChildItem(int index){
			return children.get(index);
		}
		/**
		 * Counts the checked children. With 4 children it returns 0 for none checked, 1 for 2
		 * checked and 2 for all 4. An empty group returns 0 because the zero test comes first.
		 */
		public int getCheckState(){
			int childrenCheckCount = 0;
			for(int i=0; i<children.size(); i++){
				if(getChildItem(i).getChecked()){
					childrenCheckCount++;
				}
			}
			// 0没选中 1表示部分选中 2表示全选
			return (childrenCheckCount==0)?0:((childrenCheckCount==children.size())?2:1);
		}
	}

	/**
	 * Group ids follow the group itself, so an expanded group stays expanded when a favorite is
	 * inserted above it. Child ids are plain positions.
	 */
	@SuppressLint("InflateParams") public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener{
		/**
		 * Used only to get the layout inflater when a row view must be created.
		 */
		private Context context;
		public EListAdapter(Context context){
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
			// identityHashCode follows the object, so the id survives reordering but changes when
			// loadGroups creates new Group objects.
			return System.identityHashCode(groups.get(groupPosition));
		}


		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Group group = (Group) getGroup(groupPosition);
			ViewHolder holder;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.rootview=(LinearLayout)convertView.findViewById(R.id.channel_listitem_rootview);
				holder.type=(ImageView)convertView.findViewById(R.id.channel_listitem_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_imageview);
				holder.divider = (TextView)convertView.findViewById(R.id.channel_list_group_divider);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Whether the group check box is shown at all is decided by AppPresenter, not by the
			// group.
			if(AppPresenter.CheckIfNeedSelectAllChannels()){
				holder.checkBox.setVisibility(View.VISIBLE);
			}else {
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.tv.setText(group.getTitle());
			// Statuses 1 to 3 show the online icon; every other value, including the negative
			// ones, shows the plain device icon.
			switch(group.getStatus()){
				case 1:
				case 2:
				case 3:
					holder.type.setImageResource(R.drawable.list_equipment_online);
					break;
				case -1:
					holder.type.setImageResource(R.drawable.list_equipment);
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
			// A gidtype of "2" replaces the status icon, so such a device shows the same icon
			// whether it is online or not.
			if("2".equals(group.getGidtype())){
				holder.type.setImageResource(R.drawable.list_equipment_ip);
			}
			// A partial selection keeps the box checked but swaps in the group background to mark
			// it as partly selected.
			switch(group.getCheckState()){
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
			// The background marks favorites apart from devices, independently of the image set
			// above.
			if(group.getType()!=1){
				holder.type.setBackgroundResource(R.drawable.list_equipment);
			}else {
				holder.type.setBackgroundResource(R.drawable.list_collection_channel);
			}
			// The divider shows only under collapsed groups that are not the last one, because an
			// expanded group is followed by its children.
			if(listView.isGroupExpanded(groupPosition)){
				holder.divider.setVisibility(View.GONE);
			}else {
				if(groupPosition == groups.size()-1){
					holder.divider.setVisibility(View.GONE);
				}else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			// A new listener is bound every time, because a recycled view still carries the
			// listener for the position it showed before.
			holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);
			// Child rows reuse convertView without a holder, so the three view lookups run on
			// every bind.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_child_item, null);
			}
			TextView tv0 = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
			TextView tv1 = (TextView) convertView.findViewById(R.id.channel_listitem_text_1);
			tv0.setText(child.getChannelName());
			tv1.setVisibility(View.GONE);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_cbox);
			checkBox.setChecked(child.getChecked());
			// The whole row toggles the channel, not just the check box.
			convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			return convertView;
		}
		
		
		/**
		 * Takes the child index first and the group index second, the reverse of the adapter
		 * callbacks.
		 */
		public void handleClick(int childPosition,int groupPosition)
		{
			groups.get(groupPosition).getChildItem(childPosition).toggle();
			handler.sendEmptyMessage(0);
		}
		class Group_CheckBox_Click implements OnClickListener
		{
			private int groupPosition;
			Group_CheckBox_Click(int groupPosition)
			{
				this.groupPosition = groupPosition;
			}
			@Override
			public void onClick(View v) {
				// If no child is checked, all become checked; if some or all are checked, all are
				// cleared. With 1 of 3 checked, a click clears all three.
				boolean groupNeedChecked = (groups.get(groupPosition).getCheckState()==0)?true:false;
				int childrenCount = groups.get(groupPosition).getChildrenCount();
				for(int i=0; i<childrenCount; i++){
					groups.get(groupPosition).getChildItem(i).setChecked(groupNeedChecked);
				}
				handler.sendEmptyMessage(0);
			}
		}
		
		class Child_CheckBox_Click implements OnClickListener
		{
			private int groupPosition;
			private int childPosition;
			Child_CheckBox_Click(int groupPosition,int childPosition)
			{
				this.groupPosition = groupPosition;
				this.childPosition=childPosition;
			}
			@Override
			public void onClick(View v) {
				
				handleClick(childPosition,groupPosition);
				
			}
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			return true;
		}

		/**
		 * Stored in a group row's tag, so a recycled row skips the findViewById calls.
		 */
		private class ViewHolder
		{
			LinearLayout rootview;
			ImageView type;
			TextView tv;
			CheckBox checkBox;
			ImageView iv_deviceisonline;
			TextView divider;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape are handled: the status bar is hidden in landscape and shown
		// in portrait.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				ActivityUtil.hideStatusBar(this,false);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				ActivityUtil.hideStatusBar(this,true);
				break;
		}
	}
	private boolean onLongClick(final int position){

		// Items come from the channel_long_click_operate array. Index 0 edits and index 1 deletes
		// the device at position in the list the long-press handler searched.
		new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.setItems(R.array.channel_long_click_operate, new DialogInterface.OnClickListener() {
					private static final int Edit = 0;
					private static final int Delete = 1;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case Edit:
								editDevice(position);
								break;
							case Delete:
								deleteDevice(position);
								break;
						}
					}
				})
				.show();
		return true;
	}
	private void editDevice(int position){
		Intent intent=new Intent(this,EquipmentInfoActivity.class);
		// position indexes the local list when not logged in and the account list otherwise, the
		// same way the long-press handler found it.
		if(AppPresenter.loginInstance==null){
			ArrayList<BeanCollections.DeviceBean> nativeDeviceList = MonitorApp.mBeanCollections.nativeDeviceList;
			BeanCollections.DeviceBean bean= nativeDeviceList.get(position);
			intent.putExtra("dev",bean);
			startActivity(intent);
		}else{
			ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.dlist;
			BeanCollections.DeviceBean bean= deviceList.get(position);
			intent.putExtra("dev",bean);
			startActivity(intent);
		}
	}
	/**
	 * Asks for confirmation first. The local case removes the device on the spot and posts
	 * EquipmentEventMsg(1,1) itself. The account case hands off to delDevice, which posts that
	 * event only when the server reports success.
	 */
	private void deleteDevice(final int position){
		if(AppPresenter.loginInstance == null){
			final ArrayList<BeanCollections.DeviceBean> nativeDeviceList = MonitorApp.mBeanCollections.nativeDeviceList;
			String devName=nativeDeviceList.get(position).devname;
			new AlertDialog.Builder(this).setTitle(getString(R.string.kWarning)).setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(getString(R.string.kConformDelete)+":"+devName)
					.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bean is read again when the user confirms, so position must
							// still point at the same device by then.
							String gid=nativeDeviceList.get(position).devno;
							//判断当前删除的设备是否为正在预览 正在回放 或者正在执行预览 回放的设备 如果是则将预览回放界面置为初始状态
							if(FragmentPreview.isDevicePlaying(gid)||FragmentPlayback.isDevicePlaying(gid)){
								EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
							}
							// Removes the device from the device manager by name and from the
							// shared list by index, then has the manager update its list. The
							// posted event also reaches this activity's own handler.
							EyeDeviceManager.getInstance().removeDeviceInfo(nativeDeviceList.get(position).devname);
							nativeDeviceList.remove(position);
							EyeDeviceManager.getInstance().updataDeviceList();
							EventBus.getDefault().post(new EquipmentEventMsg(1,1));
						}
					})
					.setNegativeButton(getString(R.string.kCancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.show();
		}else {
			final ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.dlist;
			String devName=deviceList.get(position).devname;
			new AlertDialog.Builder(this).setTitle(getString(R.string.kWarning)).setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(getString(R.string.kConformDelete)+":"+devName)
					.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String gid=deviceList.get(position).devno;
							//判断当前删除的设备是否为正在预览 正在回放 或者正在执行预览 回放的设备 如果是则将预览回放界面置为初始状态
							if(FragmentPreview.isDevicePlaying(gid)||FragmentPlayback.isDevicePlaying(gid)){
								EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
							}
							// Passes the bean object rather than the index, so the background
							// request is not affected if the list changes while it runs.
							delDevice(deviceList.get(position));
						}
					})
					.setNegativeButton(getString(R.string.kCancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.show();
		}
	}
	private void delDevice(final BeanCollections.DeviceBean bean) {
		// Only one delete runs at a time. A confirm while the thread is alive does nothing and
		// gives no feedback.
		if(processThread==null||!processThread.isAlive())
		{
			processThread=new Thread()
			{
				@Override
				public void run() {
					// The network delete runs off the main thread. Its result comes back through
					// handler.post, so the dialog and message calls run on the main thread.
					final int ret=ProtocolInteractive.getInstance().delDevice(
							AppPresenter.loginInstance.ua,bean.devno);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							mPdWait.dismiss();
							// Only a return value of 1 counts as success. Any other value just
							// closes the dialog and leaves the list unchanged.
							if(ret==1){
								AppPresenter.showMessage(getString(R.string.kDeleteSucceed));
								EventBus.getDefault().post(new EquipmentEventMsg(1,1));
							}
						}
					});
				}
			};
			processThread.start();
			// Shown after the thread starts, but the result runnable is queued on the main thread,
			// so it cannot run before this method returns and dismiss never comes before show.
			mPdWait.showDialog();
		}
	}

	public void onEventMainThread(String message) {
		// Only the "Close_Completed" string acts. It dismisses the wait dialog before the
		// two-second timeout from onCreate.
		if(message.equals("Close_Completed")){
			handler.sendEmptyMessage(2);
		}
	}
	public void onEventMainThread(final ProtocolInteractive.DeviceStatus message) {
		System.out.println("isQuery ========"+message.status);
		Iterator<Group> iter = groups.iterator();
		while (iter.hasNext()) {
			Group group = iter.next();
			// Each group is matched by its first child's devno; a group without children, such as
			// a device with no channels, is passed over. Only the first matching group gets the
			// status.
			if(!group.children.isEmpty() && message.gid.equals(group.children.get(0).getDevno()))
			{
				group.setStatus(message.status);
				// The list is redrawn only when a group matched, so status events for devices that
				// are not listed cost nothing.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	public void onEventMainThread(EquipmentEventMsg bean) {
		// Reloads after a successful add or after any edit event. loadGroups also queues message
		// 0, so the selection count is rebuilt from the pre-checked channels.
		if (bean.type == EquipmentEventMsg.ADD_DEVICE && bean.result == 1) {
			//刷新UI
			loadGroups();
			adapter.notifyDataSetChanged();
		} else if(bean.type == EquipmentEventMsg.EDIT_DEVICE) {
			loadGroups();
			adapter.notifyDataSetChanged();
		}
	}
}
