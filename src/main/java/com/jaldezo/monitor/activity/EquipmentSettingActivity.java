/*
 * Shows a device's advanced settings screen. The DeviceBean passed under Intent_Key is forwarded
 * to the password-change and initial-setup screens, or copied into a DeviceInfo for a time sync
 * through SyncTimePresenter. The presenter reports back through ISyncTimeView to show or dismiss
 * the wait dialog and to deliver a result code, which picks a message from a string array.
 * onCreate sets the action bar custom view before initActionBar looks up its children. initView
 * creates the dialog that the callbacks use.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.interfaces.ISyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.SyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.view.ISyncTimeView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public class EquipmentSettingActivity extends BaseActivity implements ISyncTimeView {

    /**
     * Extra key for the serialized DeviceBean; it is read from the incoming intent and written
     * into the intents for both child screens.
     */
    public static final String Intent_Key = "DEVICE";
    private DialogUtil mPdWait;
    private ISyncTimePresenter presenter;
    /**
     * Null when the intent had no extras or no bean under Intent_Key; the time sync click checks
     * this, while the child screens are then started with a null extra.
     */
    private BeanCollections.DeviceBean devBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        }
        setTitle(getString(R.string.kadvancedSet));
        // The custom view must be installed and shown before initActionBar, which finds the back
        // button and title text inside it.
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initView();
        // Created after initView, so mPdWait already exists when the presenter calls showDialog or
        // dismissDialog.
        presenter = new SyncTimePresenter(this, this);
    }

    private void initActionBar() {
        getActionBar().getCustomView().findViewById(R.id.action_right_bto)
                .setVisibility(View.INVISIBLE);
        ImageButton btn_action_left = (ImageButton) getActionBar()
                .getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentSettingActivity.this.finish();
            }
        });
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        // Setting display options to DISPLAY_SHOW_CUSTOM alone hides the standard title, so the
        // title set in onCreate is copied into the custom title view.
        tv_title.setText(getTitle());
    }

    private void initView() {
        mPdWait = new DialogUtil(this);
        findViewById(R.id.ly_edit_account_password).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EquipmentSettingActivity.this, EquipmentPasswordModifyActivity.class);
                        intent.putExtra(Intent_Key, devBean);
                        startActivity(intent);
                        LogUtil.v("FreecamPro", "onClick");
                    }
                });
        findViewById(R.id.ly_time_sync).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.v("FreecamPro", "时间同步");
                if (devBean != null) {
                    // Only the gid, account and password are copied from the bean; the activity is
                    // passed again as the second argument.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    deviceInfo.devPassword = devBean.devpwd;
                    presenter.syncEquipmentTime(deviceInfo, EquipmentSettingActivity.this);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });
        findViewById(R.id.ly_device_init_set).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EquipmentSettingActivity.this, EquipmentInitSetActivity.class);
                        intent.putExtra(Intent_Key, devBean);
                        startActivity(intent);
                        LogUtil.v("FreecamPro", "onClick");
                    }
                });
    }

    @Override
    public void showDialog() {
        // mPdWait is null only before initView runs, so a callback arriving that early is ignored
        // rather than failing.
        if (mPdWait != null) {
            mPdWait.showDialog();
        }
    }

    @Override
    public void dismissDialog() {
        if (mPdWait != null) {
            mPdWait.dismiss();
        }
    }

    @Override
    public void syncResult(int resultCode) {
        // A negative code shows nothing; a non-negative code indexes result_code_sync_time
        // directly, e.g. 2 shows the third entry.
        String resultCodeArray[] = this.getResources().getStringArray(R.array.result_code_sync_time);
        // Every result code shows its entry of result_code_sync_time: 0 success, 1 to 4 the failures.
        if (resultCode >= 0) {
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
    }

}
