/*
 * Shows pushed alarm messages as a list in a fragment, newest first. The fragment and its inner
 * adapter both read one list shared with PushMsgManager, so a clear or delete here changes that
 * shared list as well as the database. New messages arrive as EventBus events, which only refresh
 * the view; the list itself is filled elsewhere. Tapping a row marks it watched, switches the main
 * screen to live view and, one second later, posts a request to play the matching device's
 * channel.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlarm extends FragmentWithListener implements AdapterView.OnItemClickListener {

    MessageAdapter msgAdapter;

    ListView listView;

    /**
     * Starts null and is filled in initView, so it must not be used before onCreateView runs.
     */
    List<PushMessage> alarList = null;

    /**
     * Placeholder for an empty list. It stays visible until the list is seen to be non-empty.
     */
    LinearLayout no_info_layout;

    TextView show_alarm_setting_list_textview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        initView(rootView);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    private void initView(View rootView) {
        // Assigns a reference rather than a copy, so removals and clears through alarList change
        // PushMsgManager.pushMessageList too.
        alarList = PushMsgManager.pushMessageList;
        msgAdapter = new MessageAdapter(getActivity());
        listView = (ListView) rootView.findViewById(R.id.alarm_list);
        listView.setAdapter(msgAdapter);
        listView.setOnItemClickListener(this);
        show_alarm_setting_list_textview = (TextView) rootView.findViewById(R.id.show_alarm_setting_list_textview);
        // Clicks go to this fragment's onClick, which tells sources apart by view id.
        show_alarm_setting_list_textview.setOnClickListener(this);
        no_info_layout = (LinearLayout) rootView.findViewById(R.id.no_info_layout);
        // Only hides the placeholder. If the list is empty, the placeholder keeps its layout
        // default.
        if ( alarList.size() > 0 )
            no_info_layout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.show_alarm_setting_list_textview ) {
            Intent intent = new Intent(getActivity(),AlarmSettingActivity.class);
            startActivity(intent);
            LogUtil.v("FreecamPro", "onClick");
        } else if ( v.getId() == R.id.action_right_bto ) {
            if ( alarList.size() > 0 ) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.kWarning))
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getString(R.string.kClearAlarmInformation))
                        .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the database first, then the in-memory list, so the two
                                // stay in step. Then the adapter is refreshed and the placeholder
                                // is shown again.
                                PushDBManager.clearPushMessage();
                                alarList.clear();
                                msgAdapter.notifyDataSetChanged();
                                no_info_layout.setVisibility(View.VISIBLE);
                            }
                        })
                        .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                ToastUtil.showToast(getActivity(),R.string.kNoAlarmMessage);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted PushMessage. The argument is unused,
     * because the message is expected to be in the shared list already; this only updates the
     * placeholder and redraws.
     */
    public void onEventMainThread(PushMessage alarm){
        if ( alarList.size() > 0 )
            no_info_layout.setVisibility(View.GONE);
        msgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( alarList.size() > 0 )
            no_info_layout.setVisibility(View.GONE);
        // Invalidated rather than just changed, so the list is rebuilt after returning from
        // another screen.
        msgAdapter.notifyDataSetInvalidated();
    }

    /**
     * Adapter over the shared alarList. Display positions run in reverse order of the list.
     */
    class MessageAdapter extends BaseAdapter {
        private final String TAG = getClass().getSimpleName();
        private Context mContext;

        public MessageAdapter(Context ctx) {
            mContext = ctx;
        }

        @Override
        public int getCount() {
            return alarList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the display position, not a stable message id, so it changes whenever
            // items are added or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            // Inflates a row and caches its child views in a ViewHolder only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_fragment_news_alarm_list, null);
                vh = new ViewHolder();
                vh.lyRoot = ViewUtil.getLinearLayoutById(convertView,
                        R.id.ly_root);
                vh.tvNameChannel = ViewUtil.getTextViewById(convertView,
                        R.id.tv_name_channel);
                vh.tvGid = ViewUtil.getTextViewById(convertView, R.id.tv_gid);
                vh.tvAlarmType = ViewUtil.getTextViewById(convertView,
                        R.id.tv_alarm_type);
                vh.tvTime = ViewUtil.getTextViewById(convertView, R.id.tv_alalrm_time);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final int alarmSize = alarList.size();
            // Reverses the order so the last-added message comes first. For example, with 5
            // messages, position 0 reads index 4 and position 4 reads index 0.
            final PushMessage item = alarList.get(alarmSize - 1 - position);

            // name-channel id
            vh.tvNameChannel.setText(item.recordName() + ", " + getResources().getString(R.string.channel) + item.channelId());
            // gid
            vh.tvGid.setText(item.gid());
            // alarm type
            vh.tvAlarmType.setText(item.type());
            // time
            vh.tvTime.setText(item.alarmTime());

            // Runs on every bind, because a recycled row keeps the colour of the message it last
            // showed.
            setTextColor(item.isHaveWatched(), vh);

            vh.lyRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("comfrom", "alarm");
                    bundle.putString("gid", item.gid());

                    // Assumes the host activity is MainActivity; any other host makes this cast
                    // throw ClassCastException.
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.switchLiveShow();

                    LogUtil.v("FreecamPro", "gid=" + item.gid());
                    final ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // When the device list is null, nothing happens beyond the switch to live
                    // view: no lookup and no playback event.
                    if (null != MonitorApp.mBeanCollections.dlist) {
                        for (BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.dlist) {
                            // The first device whose devno equals the message gid wins. If none
                            // matches, selectedChildren stays empty but is still posted below.
                            if (bean.devno.equals(item.gid())) {
                                // Integer.valueOf throws NumberFormatException if channelId is not
                                // a decimal number.
                                deviceInfo.setChannel(Integer.valueOf(item.channelId()));
                                deviceInfo.setDevname(bean.devname);
                                deviceInfo.setDevuser(bean.devuser);
                                deviceInfo.setDevpwd(bean.devpwd);
                                deviceInfo.setDevno(bean.devno);
                                deviceInfo.setGidtype(bean.gidtype);
                                selectedChildren.add(deviceInfo);
                                LogUtil.v("FreecamPro", "devname=" + deviceInfo.getDevname() + " devno = " + deviceInfo.getDevno());

                                // Marks the message watched, redraws it in grey and saves the flag
                                // before leaving the loop.
                                item.setHaveWatched(true);
                                MessageAdapter.this.notifyDataSetChanged();
                                PushDBManager.updatePushMessage(item);
                                break;
                            }
                        }

                        // give the live view time to come up before starting playback
                        new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1 * 1000);
                                // Runs off the main thread after the one-second delay. The event
                                // carries the selected devices with the Play_Live mode.
                                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, PlayInfoMessage.Play_Live));
                            }
                        }.start();
                    }
                }
            });
            vh.lyRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.kWarning))
                            .setMessage(getString(R.string.kConformDelete))
                            .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses alarmSize from the last bind, not the current size, so
                                    // the index is right only if the list has not changed since
                                    // this row was drawn. For example, size 5 and position 1 give
                                    // index 3.
                                    PushDBManager.deletePushMessage(alarList.get(alarmSize-1-position));
                                    alarList.remove(alarmSize-1-position);
                                    // The placeholder is not shown again here, even when this
                                    // delete empties the list.
                                    msgAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Watched messages use grey and unwatched ones black, applied to all four text fields
         * together.
         */
        private void setTextColor(boolean isHasWathed, ViewHolder vh) {
            int color = getResources().getColor(R.color.black);
            if (isHasWathed) {
                color = getResources().getColor(R.color.grey_6e6e6e);
            }
            vh.tvAlarmType.setTextColor(color);
            vh.tvNameChannel.setTextColor(color);
            vh.tvGid.setTextColor(color);
            vh.tvTime.setTextColor(color);
        }

        /**
         * Holds a row's child views so getView does not look them up again on each reuse.
         */
        private class ViewHolder {
            public LinearLayout lyRoot;
            public TextView tvNameChannel;
            public TextView tvGid;
            public TextView tvAlarmType;
            // 告警时间
            public TextView tvTime;
        }
    }
}
