/*
 * Shows how much data this app has moved today, this month and in total, split into mobile and
 * Wi-Fi, using figures from FlowCountService. onCreate starts and binds the service, and once the
 * binder arrives, refresh queries it three times with different start times. Each time it looks up
 * this app's package in the result and writes the formatted sizes into two of the six text views.
 * refresh needs the binder, so each caller either runs after binding or checks sBinder first.
 * Tapping the clear text opens an ActionSheet whose first button wipes the counters and refreshes.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DataStatisticsActivity extends BaseActivity implements View.OnClickListener,
        ActionSheet.OnActionSheetSelected {

    TextView network_today_flow_textview;
    TextView network_month_flow_textview;
    TextView network_history_flow_textview;

    TextView wifi_today_flow_textview;
    TextView wifi_month_flow_textview;
    TextView wifi_history_flow_textview;

    TextView clear_data_textview;

    /**
     * Shown when the service has no entry for this package, and equal to what getDataStr gives for
     * zero bytes.
     */
    private String KB0="0 KB";

    /**
     * Up to two decimals with no trailing zeros: 1.5 stays "1.5" and 2.0 becomes "2".
     */
    private DecimalFormat fnum = new DecimalFormat("####0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kTrafficStatistics);
        setContentView(R.layout.data_statistics_layout);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();

        network_today_flow_textview = $(R.id.network_today_flow_textview);
        network_month_flow_textview = $(R.id.network_month_flow_textview);
        network_history_flow_textview = $(R.id.network_history_flow_textview);

        wifi_today_flow_textview = $(R.id.wifi_today_flow_textview);
        wifi_month_flow_textview = $(R.id.wifi_month_flow_textview);
        wifi_history_flow_textview = $(R.id.wifi_history_flow_textview);

        clear_data_textview = $(R.id.clear_data_textview);
        clear_data_textview.setOnClickListener(this);
        bindCountService();
    }

    /**
     * Unchecked generic cast: T is inferred from the assigned field, so a view of another class
     * fails with ClassCastException at the assignment.
     */
    public <T extends View> T $(int id){
        return (T) findViewById(id);
    }

    /**
     * Stays null until onServiceConnected runs; the checks in onResume and onClick rely on this.
     */
    private FlowCountService.SimpleBinder sBinder;
    private ServiceConnection serviceConnection;

    private void bindCountService(){
        Intent intent = new Intent(this, FlowCountService.class);
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroy, so counting goes on after this screen closes.
        startService(intent);
        serviceConnection = new ServiceConnection(){
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sBinder = (FlowCountService.SimpleBinder) service;
                // First fill of the views. The first onResume runs before binding completes, while
                // sBinder is still null.
                refresh();
            }
        };
        bindService(new Intent(this, FlowCountService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sBinder != null){
            refresh();
        }
    }

    private void refresh(){
        long endMs = System.currentTimeMillis();
        //今天 0点到现在
        long startMs = PickTimeUtil.getDayStart(0).getTimeInMillis();
        // The result maps package names to their counts; only this app's entry is used.
        HashMap<String, FlowCountService.TransmitData> dayFlowAll = sBinder.queryAppFlowByMs(startMs, endMs);
        FlowCountService.TransmitData dayFlow = dayFlowAll.get(getApplicationInfo().packageName);
        if(dayFlow != null){
            network_today_flow_textview.setText(getDataStr(dayFlow.transmitMobile));
            // Wi-Fi bytes are derived as total minus mobile: transmit 3,000,000 and transmitMobile
            // 1,000,000 give 2,000,000 bytes, shown as "1.91 MB".
            wifi_today_flow_textview.setText(getDataStr((dayFlow.transmit - dayFlow.transmitMobile)));
        }else{
            network_today_flow_textview.setText(KB0);
            wifi_today_flow_textview.setText(KB0);
        }

        //本月 1号0点到现在
        startMs = PickTimeUtil.getMonthStart(0).getTimeInMillis();
        HashMap<String, FlowCountService.TransmitData> monthFlowAll = sBinder.queryAppFlowByMs(startMs, endMs);
        FlowCountService.TransmitData monthFlow = monthFlowAll.get(getApplicationInfo().packageName);
        if(monthFlow != null){
            network_month_flow_textview.setText(getDataStr(monthFlow.transmitMobile));
            wifi_month_flow_textview.setText(getDataStr((monthFlow.transmit - monthFlow.transmitMobile)));
        }else {
            network_month_flow_textview.setText(KB0);
            wifi_month_flow_textview.setText(KB0);
        }

        //历史
        startMs = 0;
        HashMap<String, FlowCountService.TransmitData> hisFlowAll = sBinder.queryAppFlowByMs(startMs, endMs);
        FlowCountService.TransmitData hisFlow = hisFlowAll.get(getApplicationInfo().packageName);
        if(hisFlow != null){
            network_history_flow_textview.setText(getDataStr(hisFlow.transmitMobile));
            wifi_history_flow_textview.setText(getDataStr((hisFlow.transmit - hisFlow.transmitMobile)));
        }else{
            network_history_flow_textview.setText(KB0);
            wifi_history_flow_textview.setText(KB0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws if the connection is not registered; the catch stops destroy
            // from failing in that case.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

        TextView tv_title = ((TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text));
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        if (sBinder != null) {
            // refresh runs as soon as the sheet is shown, without waiting for a choice; the button
            // choice arrives later through onClick(int).
            ActionSheet.showSheet(this, this, null);
            refresh();
        }
    }

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            // Only button 0 has an action, and other indexes do nothing. sBinder is non-null here
            // because the sheet is only shown once it is set.
            case 0:// 清除流量数据
                sBinder.clean();
                refresh();
                break;
        }
    }

    /**
     * 动态单位：
     * 小于1M以KB显示，小于1G以MB显示，否则以GB显示
     */
    public String getDataStr(float dataB){
        String text;
        if(dataB < 1024*1024){//小于1M时，以K显示
            float dataK = dataB/1024;
            text = fnum.format(dataK) + " KB";
        }else if(dataB < 1024*1024*1024){//小于1G时，以M显示
            float dataM = dataB/1024/1024;
            text = fnum.format(dataM) + " MB";
        }else{//以G显示
            float dataG = dataB/1024/1024/1024;
            text = fnum.format(dataG) + " GB";
        }
        return text;
    }

}
