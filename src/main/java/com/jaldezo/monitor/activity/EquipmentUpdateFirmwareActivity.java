/*
 * Drives a firmware upgrade for one device through a chain of presenter callbacks. onCreate builds
 * a DeviceInfo from the passed DeviceBean and asks UpdateFirmwarePresenter for the device's
 * version. A successful reply shows that version and starts the server version query. The server
 * reply either offers the upgrade in a confirm dialog or shows a coded message. While an upgrade
 * runs, isUpdateNow makes the back key stop the upgrade instead of leaving, and progress callbacks
 * rewrite the wait dialog text.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.model.device.interfaces.IUpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.UpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.view.IUpdateFirmwareView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public class EquipmentUpdateFirmwareActivity extends BaseActivity implements IUpdateFirmwareView {
    public static final String Intent_Key = "DEVICE";
    private TextView currentVersion;
    private TextView newstVersion;
    private DialogUtil mPdWait;
    private IUpdateFirmwarePresenter presenter;
    /**
     * Built in onCreate from the intent's DeviceBean; the device version request, the upgrade
     * start and the upgrade stop all pass this same object.
     */
    private DeviceInfo deviceInfo;
    /**
     * Set when the user confirms the upgrade, and cleared by a back-key stop or by
     * stopUpdateResult; onKeyDown reads it.
     */
    private boolean isUpdateNow = false;//是否正在更新固件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BeanCollections.DeviceBean deviceBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
            if (deviceBean != null) {
                deviceInfo = new DeviceInfo();
                deviceInfo.devGid = deviceBean.devno;
                deviceInfo.devAccount = deviceBean.devuser;
                deviceInfo.devPassword = deviceBean.devpwd;
            } else {
                LogUtil.v("FreecamPro", "设备数据为空");
                // finish() does not return from onCreate, so the rest of onCreate still runs,
                // including the version request.
                finish();
            }
        }
        setTitle(this.getString(R.string.kFirmwareUpgrade));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initView();
        presenter = new UpdateFirmwarePresenter(this, this);
        // The labelled wait dialog is shown before the request and stays up while the presenter
        // works; mPdWait exists because initView ran just above.
        mPdWait.showDialog("获取设备版本");
        presenter.getFirmWareVersion(deviceInfo);
    }

    private void initActionBar() {
        getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentUpdateFirmwareActivity.this.finish();
            }
        });
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(this.getTitle());
    }

    private void initView() {
        mPdWait = new DialogUtil(this);
        currentVersion = (TextView) findViewById(R.id.current_version_detail);
        newstVersion = (TextView) findViewById(R.id.newest_version_detail);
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
    public void onGetEquipmentVersionFail(int resultCode) {
        AppPresenter.showMessage("获取设备版本失败");
    }

    @Override
    public void onGetEquipmentVersionSucceed(FirmwareVersionBean firmareBean) {
        // A bean whose isNull is true is handled like a failure. Otherwise the server query starts
        // and the device version is shown as four dot-joined parts, e.g. 1, 2, 3 and 4 give
        // 1.2.3.4.
        if (firmareBean.isNull()) {
            AppPresenter.showMessage("获取设备版本失败");
        } else {
            mPdWait.showDialog("获取服务器版本");
            presenter.getSeverFirmWareVersion(firmareBean);
            currentVersion.setText(firmareBean.getAppCom() + "."
                    + firmareBean.getSolCom() + "."
                    + firmareBean.getReleaseTime() + "."
                    + firmareBean.getHDVersion());
        }
    }

    @Override
    public void onGetServeVersionFail(int resultCode) {
        AppPresenter.showMessage("获取服务器版本失败");
    }

    @Override
    public void onGetServeVersionSucceed(int resultCode, String message) {
        // The server message is shown as the newest version for any code. Code 1 opens a dialog:
        // Confirm marks the upgrade as running and starts it, and Cancel closes the screen. Any
        // other code indexes result_code_service_firmware, e.g. 0 shows its first entry.
        newstVersion.setText(message);
        if (resultCode == 1) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name)).setMessage(AppPresenter.getStringRes(R.string.kFirmwareUpdateMessage))
                    .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isUpdateNow = true;
                            presenter.startUpdateFirmware(deviceInfo);
                        }
                    }).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EquipmentUpdateFirmwareActivity.this.finish();
                }
            }).show();

        } else {
            String resultCodeArray[] = this.getResources().getStringArray(R.array.result_code_service_firmware);
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
    }

    @Override
    public void stopUpdateResult(int resultCode) {
        // Clearing the flag here lets the next back press leave the screen normally.
        isUpdateNow = false;
    }

    @Override
    public void getUpdateStatusFail(int resultCode) {
        // Hides the progress dialog left open by updateFirmwareStatus before showing the failure
        // message.
        mPdWait.dismiss();
        AppPresenter.showMessage("更新失败");
    }

    @Override
    public void updateFirmwareStatus(int status, int sum, int sofar) {
        // Each status report replaces the dialog text with the raw numbers, e.g. status 2, sum
        // 1000 and sofar 250.
        mPdWait.showDialog("状态：" + status + "总尺寸：" + sum + "进度：" + sofar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. During an upgrade, the first back press only asks the
        // presenter to stop and clears the flag; a second press reaches the base class.
        boolean retVal = true;

        if (isUpdateNow && keyCode == KeyEvent.KEYCODE_BACK) {
            //正在更新固件,阻止退出
            isUpdateNow = false;
            presenter.stopUpdateFirmWare(deviceInfo);
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }
}
