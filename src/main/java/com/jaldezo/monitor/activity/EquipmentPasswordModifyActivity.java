/*
 * Changes the password of one device and keeps the stored copy in step. The confirm button passes
 * the three trimmed fields, plus a DeviceInfo built from the "DEVICE" extra, to
 * EditPasswordPresenter. On result code 1, editResult posts an EquipmentEventMsg with the new
 * password and updates devBean. It then asks the presenter to sync locally when
 * AppPresenter.loginInstance is null, or to the server otherwise. SyncResults then closes the wait
 * dialog and shows the success text.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.ui.component.ClearEditText;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.presenter.EditPasswordPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEditPasswordView;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

import de.greenrobot.event.EventBus;

public class EquipmentPasswordModifyActivity extends BaseActivity implements IEditPasswordView {
    /**
     * 意图
     */
    public static final String Intent_Key = "DEVICE";

    private BeanCollections.DeviceBean devBean;

    private EditPasswordPresenter presenter;
    /**
     * UI
     */
    private DialogUtil mPdWait;

    private ClearEditText oldPasswordEdt;
    private ClearEditText newPasswordEdt;
    private ClearEditText confirmPasswordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_password);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable(Intent_Key);
        } else {
            // finish only schedules the close and onCreate carries on, so devBean stays null and
            // the confirm button then does nothing.
            finish();
        }
        setTitle(getString(R.string.kSetEditAccountPwd));
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initView();
        presenter = new EditPasswordPresenter(this, this);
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

    private void initView() {
        mPdWait = new DialogUtil(this);
        oldPasswordEdt = (ClearEditText) findViewById(R.id.edt_old_password);
        newPasswordEdt = (ClearEditText) findViewById(R.id.edt_new_password);
        confirmPasswordEdt = (ClearEditText) findViewById(R.id.edt_confirm_password);
        findViewById(R.id.btn_confirm_edit_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three values are trimmed, so leading and trailing spaces are never sent;
                // this activity compares none of them itself.
                String oldPassword = oldPasswordEdt.getText().toString().trim();
                String newPassword = newPasswordEdt.getText().toString().trim();
                String confirmPassword = confirmPasswordEdt.getText().toString().trim();
                if (devBean != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.devGid = devBean.devno;
                    deviceInfo.devAccount = devBean.devuser;
                    deviceInfo.devPassword = devBean.devpwd;
                    presenter.editPassword(deviceInfo, oldPassword, newPassword, confirmPassword);
                }
            }
        });
    }

    @Override
    public void editResult(int resultCode) {
        Log.i("", "editResult resultCode:" + resultCode);
        String[] resultCodeArray = getResources().getStringArray(R.array.result_code_modify_password);
        // Any in-range code except 1 shows its entry at once, so code 2 shows entry 2. Code 1
        // waits for SyncResults, and codes outside the array show nothing.
        if (resultCode >= 0 && resultCode < resultCodeArray.length && resultCode != 1) {
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
        if (resultCode == 1) { //密码修改成功后，同步设备数据
            // The new password is read from the field again, so the field must still hold the
            // value that was sent when the result arrives.
            String newPassword = newPasswordEdt.getText().toString().trim();
            EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.MODIFY_PASSWORD, 1, newPassword));
            // Updated before the sync call, so the bean handed to the presenter carries the new
            // password.
            devBean.devpwd = newPassword;
            // A null loginInstance sends the sync to local storage; otherwise it goes to the
            // server.
            if (AppPresenter.loginInstance == null) {
                presenter.SyncPasswordToNative(devBean);
            } else {
                presenter.SyncPasswordToServer(devBean);
            }
        }
    }

    @Override
    public void SyncResults(int resultCode) {
        Log.i("", "修改服务器密码 on SyncResults:" + resultCode);
        dismissDialog();
        String[] resultCodeArray = getResources().getStringArray(R.array.result_code_modify_password);
        // Only code 1 shows a message, using index 1 of the same array editResult uses; any other
        // sync code just closes the dialog.
        if (resultCode == 1) {
            AppPresenter.showMessage(resultCodeArray[resultCode]);
        }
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

}
