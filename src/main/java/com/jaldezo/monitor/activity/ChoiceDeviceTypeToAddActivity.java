/*
 * Shows a chooser with two entries that open AddSonicDeviceActivity or EquipmentInfoActivity, and
 * closes itself when an add-device flow reports success over EventBus. It registers with EventBus
 * in onCreate and unregisters in onDestroy, so the two onEventMainThread handlers only get events
 * while the activity exists. greenrobot EventBus runs those handlers on the main thread, which
 * lets them call finish directly.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;

import de.greenrobot.event.EventBus;

public class ChoiceDeviceTypeToAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_device_type_to_add);
        // Paired with unregister in onDestroy, so the bus does not keep holding this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.kAddDevice));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        // initActionBar reads the custom view, so it must run after setCustomView above; it also
        // copies the title set just before.
        initActionBar();
        initView();
    }

    private void initView() {
        findViewById(R.id.ly_add_new_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChoiceDeviceTypeToAddActivity.this, AddSonicDeviceActivity.class);
                startActivity(intent);
                LogUtil.v("FreecamPro", "onClick");
            }
        });
        findViewById(R.id.ly_add_network_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChoiceDeviceTypeToAddActivity.this, EquipmentInfoActivity.class);
                startActivity(intent);
                LogUtil.v("FreecamPro", "onClick");
            }
        });
    }

    private void initActionBar() {
        getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = ((TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text));
        tv_title.setText(getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A configuration result closes the chooser only when it carries a Gid; a null Gid leaves it
     * open so the user can pick again.
     */
    public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult result) {
        if (result.Gid != null) {
            Log.i("", "finish AddSonicDeviceActivity");
            finish();
        }
    }

    public void onEventMainThread(EquipmentEventMsg bean) {
        Log.i("", "finish AddSonicDeviceActivity");
        // Only a successful add, type ADD_DEVICE with result 1, closes the chooser; any other type
        // or result leaves it open.
        if (bean.type == EquipmentEventMsg.ADD_DEVICE) {
            if(bean.result == 1) {
                finish();
            }
        }
    }
}
