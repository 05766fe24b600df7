/*
 * Offers reboot and factory reset for one device and shows the outcome as a message. The device
 * comes from the "DEVICE" extra as a DeviceBean. Each button copies its number, user and password
 * into a fresh DeviceInfo and hands it to InitSettingPresenter. As the IInitSettingView, the
 * activity shows and hides a wait dialog. rebootResult and resetFactoryResult use the result code
 * as an index into a string array and show that entry through AppPresenter.showMessage.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.interfaces.IInitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.InitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IInitSettingView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public class EquipmentInitSetActivity extends BaseActivity implements IInitSettingView {
    /**
     * 意图
     */
    public static final String Intent_Key = "DEVICE";

    private IInitSettingPresenter presenter;

    /**
     * UI
     */
    private DialogUtil mPdWait;

    private BeanCollections.DeviceBean devBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_device_set);

        Bundle bundle = getIntent().getExtras();
        // Without extras devBean stays null, and both buttons then only log.
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        }
        setTitle(getString(R.string.kSetDeviceInit));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initView();
        // Created after initView, which works because the listeners only touch presenter when
        // clicked, after onCreate has returned.
        presenter = new InitSettingPresenter(this, this);
    }

    private void initActionBar() {
        // INVISIBLE rather than GONE, so the right button keeps its space in the bar.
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

    private void initView() {
        // Created before the listeners are set; the null checks in showDialog and dismissDialog
        // cover any call made before this line.
        mPdWait = new DialogUtil(this);
        findViewById(R.id.ly_reboot_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.v("FreecamPro", "重启设备");
                if (devBean != null) {
                    // Built anew on each click from the current fields of devBean.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    deviceInfo.devPassword = devBean.devpwd;
                    presenter.rebootEquipment(deviceInfo);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });
        findViewById(R.id.ly_factory_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.v("FreecamPro", "出厂化设置设备");
                if (devBean != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    deviceInfo.devPassword = devBean.devpwd;
                    presenter.factoryResetEquipment(deviceInfo);
                } else {
                    LogUtil.v("FreecamPro", "设备数据为空");
                }
            }
        });
    }

    @Override
    public void showDialog() {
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
    public void rebootResult(int resultCode) {
        // The result code itself is the array index; negative codes show nothing.
        String[] resultCodeArray = getResources().getStringArray(R.array.result_code_reboot);
        // Every result code shows its entry: 0 success, 1 to 4 the failures.
        if (resultCode >= 0) {
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
    }

    @Override
    public void resetFactoryResult(int resultCode) {
        // The reset outcome uses its own string array, so its entry can differ from the reboot
        // entry at the same index.
        String[] resultCodeArray = getResources().getStringArray(R.array.result_code_reset_factory);
        // Same rule as rebootResult, taken from the reset-factory string array.
        if (resultCode >= 0) {
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
    }

}
