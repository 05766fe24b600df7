/*
 * Shows one camera device's connection details and, in one form, lets the user either add a new
 * device or view and edit an existing one. onCreate reads an optional serialized DeviceBean; its
 * presence selects edit-existing behaviour and its absence selects add behaviour with defaults.
 * The right action-bar button switches into edit mode and, once in it, validates the form and
 * hands the save to an IEquipmentPresenter. The presenter works against local storage or the
 * server depending on whether AppPresenter.loginInstance is set. Results come back as EventBus
 * events handled in onEventMainThread, and the activity stays registered with EventBus from
 * onCreate until onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.scan.ScanQRCodeActivity;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.PhoneUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.presenter.EquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEquipmentView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EquipmentInfoActivity extends BaseActivity implements View.OnClickListener, IEquipmentView {

    /**
     * Device passed in under the "dev" extra; null means the screen is adding a new device, and
     * most branches below (title, back handling, save target, UID colouring) test this field.
     */
    BeanCollections.DeviceBean devBean;
    // IP /域名
    EditText deviceedit_ipdomain_address_editview;
    // DDNS标识
    EditText deviceedit_ddns_marker_editview;
    // 端口
    EditText deviceedit_ipdomain_port_editview;
    // UID
    EditText deviceedit_uid_editview;
    // 设备注册类型
    TextView deviceregtype_textview;
    // 设备名称
    EditText deviceedit_device_name_editview;
    // 用户名
    EditText deviceedit_username_editview;
    // 密码
    EditText deviceedit_password_editview;
    // 通道数
    EditText deviceedit_channel_num_editview;
    //自动获取通道数
    TextView deviceedit_channel_num_auto_get_txt;
    //报警开关
    TextView deviceedit_device_alarm_textview;
    //开启直播
    TextView start_liveview;
    // IP/域名 和 端口 行,准备根据 设备注册类型进行 显示
    TableRow deviceedit_ipdomain_address_row, deviceedit_ipdomain_port_row;
    TableRow deviceedit_ddns_marker_row;
    TableRow deviceedit_uid_row;
    // 扫码
    ImageButton barcodeButton;

    /**
     * Request codes for the QR scan and LAN search screens; onActivityResult matches on these to
     * pick which result extra to read into the UID field.
     */
    public static final int REQUEST_CODE_ERWEIMA = 201;
    public static final int REQUEST_CODE_LAN_SEARCH = 202;

    // 网络扫描
    ImageButton networkButton;

    ImageButton btn_action_right;
    TextView txt_btn_action_right;

    public final int SCANQR_REQUEST = 99;

    /*
    搜索设备
     */
    public final int SEARCH_REQUEST = 98;


    /**
     * Localized "open" and "close" labels, set in onCreate; the alarm dialog and getAlarmSwitch
     * both use them in the order open, close, so index 0 means open.
     */
    public String kOpen, kClose;


    /**
     * True while the form is editable; the right action-bar button saves when this is true and
     * enters edit mode when it is false.
     */
    private boolean isEditMode = false;
    /**
     * Not changed anywhere in this class, so the check at the end of onCreate always runs.
     */
    private boolean firstSetEdit = true;

    /**
     * Created in initDataBind with the current devBean, which may be null; performs add, edit and
     * channel detection, and reports back through EquipmentEventMsg events.
     */
    private IEquipmentPresenter equipmentPresenter;


    /**
     * Order matters here: the title must be set before initActionBar copies it, and views must be
     * looked up before listeners and edit state are applied to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any work starts so presenter results posted as events reach
        // onEventMainThread; onDestroy pairs this with unregister.
        EventBus.getDefault().register(this);
        // A missing extras bundle means add mode, so devBean stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable("dev");
            setTitle(getString(R.string.kDeviceInfo));
        } else {
            setTitle(getString(R.string.kAddDevice));
        }
        // Wait dialog shown by showDialog() and dismissed when an add, edit or channel-detect
        // result event arrives.
        mPdWait = new DialogUtil(this);

        setContentView(R.layout.localdevice_info_activity);
        // Runs after setContentView because it reaches into the custom action-bar layout, and
        // before getView, which it does not depend on.
        initActionBar();
        initDataBind();
        getView();
        setListener();
        kOpen = getString(R.string.kOpen);
        kClose = getString(R.string.kClose);

        // An existing device hides the scan and LAN-search buttons and offers live view; a new
        // device gets defaults (GID type, user admin, one channel, alarm closed) and hides the
        // settings and firmware buttons, since both need a devBean.
        if (devBean != null) {
            barcodeButton.setVisibility(View.GONE);
            networkButton.setVisibility(View.GONE);
            start_liveview.setVisibility(View.VISIBLE);
            setEditMode(false);
        } else {
            setEditMode(true);
            deviceregtype_textview.setText("GID");
            deviceedit_username_editview.setText("admin");
            deviceedit_channel_num_editview.setText("1");
            deviceedit_password_editview.setText("");
            deviceedit_device_alarm_textview.setText(getString(R.string.kClose));
            findViewById(R.id.btn_device_setting).setVisibility(View.GONE);
            findViewById(R.id.btn_firmware_upgrade).setVisibility(View.GONE);
        }

        // Hides rows by the shown registration type: for IP the UID row goes, for GID the address,
        // DDNS marker and port rows go.
        if (deviceregtype_textview.getText() == "IP") {
            deviceedit_uid_row.setVisibility(View.GONE);
        } else if (deviceregtype_textview.getText() == "GID") {
            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
            deviceedit_ddns_marker_row.setVisibility(View.GONE);
            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
        }

        // Because firstSetEdit is always true, every screen ends in edit mode; for an existing
        // device that is currently playing, setEditMode shows the stop-playback dialog at this
        // point.
        if (firstSetEdit) {
            setEditMode(true);
        }
    }

    /**
     * Looks up the form widgets by id; must run after setContentView and before setListener and
     * setEditMode, which both use these fields.
     */
    private void getView() {
        start_liveview = (TextView) findViewById(R.id.deviceedit_startlive_button);
        deviceregtype_textview = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
        deviceedit_uid_row = (TableRow) findViewById(R.id.deviceedit_uid_row);
        deviceedit_ipdomain_address_row = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);
        deviceedit_ddns_marker_row = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
        deviceedit_ipdomain_port_row = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);
        deviceedit_uid_editview = (EditText) findViewById(R.id.deviceedit_uid_editview);
        deviceedit_device_name_editview = (EditText) findViewById(R.id.deviceedit_device_name_editview);
        deviceedit_ipdomain_address_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
        deviceedit_ddns_marker_editview = (EditText) findViewById(R.id.deviceedit_ddns_marker_editview);
        deviceedit_ipdomain_port_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
        deviceedit_username_editview = (EditText) findViewById(R.id.deviceedit_username_editview);
        deviceedit_password_editview = (EditText) findViewById(R.id.deviceedit_password_editview);
        deviceedit_channel_num_editview = (EditText) findViewById(R.id.deviceedit_channel_num_editview);
        deviceedit_channel_num_auto_get_txt = (TextView) findViewById(R.id.deviceedit_channel_num_auto_get_txt);
        deviceedit_device_alarm_textview = (TextView) findViewById(R.id.deviceedit_device_alarm_textview);
        barcodeButton = (ImageButton) findViewById(R.id.device_barcode_btn);
        networkButton = (ImageButton) findViewById(R.id.device_wifi_btn);
    }

    /**
     * Routes most taps to this activity's onClick switch; the UID watcher and the settings and
     * firmware buttons get their own listeners.
     */
    private void setListener() {
        start_liveview.setOnClickListener(this);
        deviceregtype_textview.setOnClickListener(this);
        deviceedit_channel_num_auto_get_txt.setOnClickListener(this);
        deviceedit_device_alarm_textview.setOnClickListener(this);
        barcodeButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        // Recolours the UID text while typing to show whether the entered value already names a
        // known device.
        deviceedit_uid_editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only in add mode; when editing an existing device the colour is left alone.
                if (devBean == null) {
                    String result = deviceedit_uid_editview.getText().toString().trim();
                    boolean isGidExist = false;
                    // Uses the local device list when offline and the server-side list when logged
                    // in, so the check matches where the device would be saved.
                    ArrayList<BeanCollections.DeviceBean> deviceList = MonitorApp.mBeanCollections.nativeDeviceList;
                    if (AppPresenter.loginInstance != null) {
                        deviceList = MonitorApp.mBeanCollections.dlist;
                    }
                    if (deviceList != null) {
                        for (BeanCollections.DeviceBean d : deviceList) {
                            // Compares against devname, not devno; for example, typing a value
                            // equal to an entry's devname switches to the first colour, anything
                            // else to the second.
                            if (result.equals(d.devname)) {
                                isGidExist = true;
                                break;
                            }
                        }
                    }
                    if (isGidExist) {
                        deviceedit_uid_editview.setTextColor(getResources().getColor(R.color.ez_login_text_color));
                    } else {
                        deviceedit_uid_editview.setTextColor(getResources().getColor(R.color.free_registration_text_color));
                    }
                }
            }
        });

        // Both buttons pass the current devBean as "DEVICE"; they are hidden in add mode, where
        // devBean is null.
        findViewById(R.id.btn_device_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentInfoActivity.this, EquipmentSettingActivity.class);
                intent.putExtra("DEVICE", devBean);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_firmware_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EquipmentInfoActivity.this, EquipmentUpdateFirmwareActivity.class);
                intent.putExtra("DEVICE", devBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives the presenter the ids of the form widgets from the layout set just before, then calls
     * bingData on the bound set.
     */
    private void initDataBind() {
        // The activity is passed twice, once as context and once as the IEquipmentView the
        // presenter calls back.
        equipmentPresenter = new EquipmentPresenter(this, this, devBean);
        equipmentPresenter.getEquipmentBean()
                .bingRegisterTypeTxt(R.id.deviceedit_deviceregtype_textview)
                .bingDeviceNameEdt(R.id.deviceedit_device_name_editview)
                .bingIpEdt(R.id.deviceedit_ipdomain_address_editview)
                .bingportEdt(R.id.deviceedit_ipdomain_port_editview)
                .bingGidEdt(R.id.deviceedit_uid_editview)
                .bingAccountEdt(R.id.deviceedit_username_editview)
                .bingPasswordEdt(R.id.deviceedit_password_editview)
                .bingChannelNumEdt(R.id.deviceedit_channel_num_editview)
                .bingAlarmTxt(R.id.deviceedit_device_alarm_textview).bingData();
    }

    private void initActionBar() {
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getActionBar().setDisplayShowCustomEnabled(true);
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        // Back arrow behaves like the hardware back key in onKeyDown: an existing device closes
        // directly, a new one asks for confirmation first.
        btn_action_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (devBean != null) {
                    finish();
                } else {
                    quitToAdd();
                }
            }
        });

        // The image button is hidden and the text button is shown, but both go to the same onClick
        // case, so setEditMode updates both together.
        btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        btn_action_right.setImageResource(R.drawable.device_edit_s);
        btn_action_right.setOnClickListener(this);
        btn_action_right.setVisibility(View.GONE);


        txt_btn_action_right = (TextView) getActionBar().getCustomView().findViewById(R.id.txt_action_right_bto);
        txt_btn_action_right.setText(R.string.kEdit);
        txt_btn_action_right.setVisibility(View.VISIBLE);
        txt_btn_action_right.setOnClickListener(this);


        // Copies the title chosen in onCreate, which is why setTitle runs before this method.
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    /**
     * Sets isEditMode first, so even when the playing-device dialog is shown instead, the next tap
     * on the right button is treated as a save.
     */
    private void setEditMode(boolean _isEditMode) {
        isEditMode = _isEditMode;
        if (isEditMode) {
            // A device currently playing in preview or playback cannot be edited directly; the
            // dialog either stops playback and enables the form, or closes the screen.
            if (devBean != null && (FragmentPreview.isDevicePlaying(devBean.devno) || FragmentPlayback.isDevicePlaying(devBean.devno))) {
                alertCloseDialog();
            } else {
                btn_action_right.setImageResource(R.drawable.device_save_s);
                txt_btn_action_right.setText(R.string.kSave);
                updateItemState(true, true);
            }
        } else {
            btn_action_right.setImageResource(R.drawable.device_edit_s);
            txt_btn_action_right.setText(R.string.kEdit);
            updateItemState(false, false);
        }

    }

    /**
     * With isEdit true the registration type and UID fields are left untouched. An existing device
     * first gets (false, false), which disables them, and then (true, true), which leaves them
     * disabled. A new device only gets (true, true), so they keep their enabled default and stay
     * editable.
     */
    private void updateItemState(boolean enable, boolean isEdit) {
        if (!isEdit) {
            deviceregtype_textview.setEnabled(enable);
            deviceedit_uid_editview.setEnabled(enable);
        }
        deviceedit_username_editview.setEnabled(enable);
        deviceedit_password_editview.setEnabled(enable);
        deviceedit_channel_num_editview.setEnabled(enable);
        deviceedit_ipdomain_address_editview.setEnabled(enable);
        deviceedit_ipdomain_port_editview.setEnabled(enable);
        deviceedit_device_name_editview.setEnabled(enable);
        deviceedit_device_alarm_textview.setEnabled(enable);

        // The auto-detect channel link is only offered while fields are editable.
        if (enable) {
            deviceedit_channel_num_auto_get_txt.setVisibility(View.VISIBLE);
        } else {
            deviceedit_channel_num_auto_get_txt.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm posts stop messages for both live and playback, then shows the same save state as
     * the normal branch of setEditMode; cancel closes the activity.
     */
    private void alertCloseDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name)).setMessage(getString(R.string.kClosePlayDevice)).setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
                EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Back));

                btn_action_right.setImageResource(R.drawable.device_save_s);
                txt_btn_action_right.setText(R.string.kSave);
                updateItemState(true, true);
            }

        }).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        }).show();
    }

    /**
     * Simple prompt used by the save validation; it only dismisses and does not change any field.
     */
    private void alertMsg(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.kPrompt)).setIcon(android.R.drawable.ic_lock_power_off).setMessage(msg).setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Both results fill the UID field, which also fires the UID TextWatcher, so the colour shows
     * whether the scanned or found value already exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and a null Intent; only RESULT_OK with data writes the UID.
        if (requestCode == REQUEST_CODE_ERWEIMA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getExtras().getString("scanresult");
                    LogUtil.v("FreecamPro", "barcode result = " + result);
                    deviceedit_uid_editview.setText(result);
                }
            }
        } else if (requestCode == REQUEST_CODE_LAN_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The LAN search hands back its pick under "lansearchresult" instead of
                    // "scanresult".
                    String result = data.getExtras().getString("lansearchresult");

                    LogUtil.v("FreecamPro", "barcode result = " + result);
                    deviceedit_uid_editview.setText(result);
                }
            }
        }
    }


    /**
     * Created in onCreate before any event can arrive, so the dismiss calls in onEventMainThread
     * have an instance to act on.
     */
    private DialogUtil mPdWait;

    /**
     * EventBus delivers this on the main thread; a non-null Gid from the sound-wave configuration
     * screen fills the UID field, and a null one leaves it as is.
     */
    public void onEventMainThread(AddSonicConfigeActivity.APConfigueResult result) {
        if (result.Gid != null) {
            deviceedit_uid_editview.setText(result.Gid);
        }
    }

    /**
     * Handles presenter results on the main thread; the add, edit and channel cases close the wait
     * dialog before anything else.
     */
    public void onEventMainThread(EquipmentEventMsg bean) {
        switch (bean.type) {
            case EquipmentEventMsg.EDIT_DEVICE:
                mPdWait.dismiss();
                AppPresenter.showMessage(R.array.edit_device_result, bean.result);
                // result 1 is the success value here: the message is chosen from the result array
                // by result, and the screen closes only on success.
                if (bean.result == 1) {
                    finish();
                }
                break;

            case EquipmentEventMsg.ADD_DEVICE:
                mPdWait.dismiss();
                AppPresenter.showMessage(R.array.add_device_result, bean.result);
                if (bean.result == 1) {
                    // After a successful add, an info string of exactly 10 characters is also
                    // passed to gClient.addGID; other lengths are only saved.
                    if (bean.info.length() == 10) {
                        gClient.addGID(bean.info);
                    }
                    finish();
                }
                break;

            // This event only corrects a failed detection: if the field is still "0" or empty it
            // is reset to "1" with a failure message; a detected value arrives through
            // setChannelNums instead.
            case EquipmentEventMsg.GET_CHANNEL://自动获取通道数
                mPdWait.dismiss();
                if (deviceedit_channel_num_editview.getText().toString().equals("0") || deviceedit_channel_num_editview.getText().toString().equals("")) {
                    deviceedit_channel_num_editview.setText("1");
                    AppPresenter.showMessage(getString(R.string.kAutoGetChannelFailed));
                }
                break;

            // Relies on devBean being set, which only happens when editing an existing device.
            case EquipmentEventMsg.MODIFY_PASSWORD:
                Log.i("", "修改了密码后,修改文本框:" + bean.info);
                devBean.devpwd = bean.info;
                deviceedit_password_editview.setText(bean.info);

                // Copies the new password into every server-list entry with the same devno, so
                // other screens reading dlist see it.
                for (BeanCollections.DeviceBean dev : MonitorApp.mBeanCollections.dlist) {
                    if (dev.devno.equals(devBean.devno))
                        dev.devpwd = bean.info;
                }
                break;

        }
    }


    /**
     * Empty means zero characters; a field holding only spaces counts as filled.
     */
    private boolean isNull(TextView editText) {
        return editText.getText().toString().length() == 0;
    }


    /**
     * Confirm closes the add screen and discards the input; cancel leaves the dialog dismissed and
     * the form as it was.
     */
    private void quitToAdd() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name)).setMessage(getString(R.string.kQuitToAddDevice)).setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }

        }).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    /**
     * Consumes the back key (returns true) and applies the same rule as the back arrow; all other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (devBean != null) {
                finish();
            } else {
                quitToAdd();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * Single dispatcher for every view that setListener or initActionBar registered with this
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and text versions of the right button share one behaviour.
            case R.id.action_right_bto:
            case R.id.txt_action_right_bto:
                // In edit mode the tap means save: the name check comes first, then the
                // app-specific GID prefix rule, then isInputLegal.
                if (isEditMode) {
                    // When the app name is "OnlyView" and the type is GID, a UID not starting with
                    // "ch" or "vn" is refused, e.g. "ch123" passes and "ab123" is rejected.
                    if (isNull(deviceedit_device_name_editview)) {
                        alertMsg(getString(R.string.kDeviceNameIsNull));
                    } else if (AppPresenter.getAppName().equals("OnlyView") && deviceregtype_textview.getText().toString().equals("GID")
                            && !deviceedit_uid_editview.getText().toString().startsWith("ch") && !deviceedit_uid_editview.getText().toString().startsWith("vn")) {
                        alertMsg(getString(R.string.kGIDIsNotSupport));
                    } else {
                        // Four save paths: offline add or edit goes to native storage, logged-in
                        // add or edit goes to the server; the outcome comes back as an ADD_DEVICE
                        // or EDIT_DEVICE event.
                        if (isInputLegal()) {
                            if (AppPresenter.loginInstance == null) {
                                if (devBean == null) {
                                    equipmentPresenter.addDeviceToNative();
                                } else {
                                    equipmentPresenter.editDeviceToNative();
                                }
                            } else {// 已经在线登录的直接编辑添加服务器
                                if (devBean == null) {
                                    equipmentPresenter.addDeviceToServer();
                                } else {//正在编辑设备
                                    equipmentPresenter.editDeviceToServer();
                                }
                            }
                        }
                    }
                } else {
                    // Outside edit mode this always turns edit mode on; leaving it only happens by
                    // the screen closing after a successful save.
                    setEditMode(!isEditMode);
                }
                break;
            // Preselects the current type: "IP" gives index 0 and "GID" index 1, and the choice
            // then toggles the UID row against the address and port rows.
            case R.id.deviceedit_deviceregtype_textview: {
                final String[] regType = new String[]{"IP", "GID"};
                int i = 0;
                String curType = deviceregtype_textview.getText().toString();
                for (; i < regType.length; i++) {
                    if (curType.equals(regType[i])) {
                        break;
                    }
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.kRegisterType)).setSingleChoiceItems(regType, i, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        deviceregtype_textview.setText(regType[which]);
                        if (deviceregtype_textview.getText() == "IP") {
                            deviceedit_uid_row.setVisibility(View.GONE);
                            deviceedit_ipdomain_address_row.setVisibility(View.VISIBLE);
                            deviceedit_ipdomain_port_row.setVisibility(View.VISIBLE);
                        } else if (deviceregtype_textview.getText() == "GID") {
                            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
                            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
                            deviceedit_uid_row.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.kCancel), null).show();
            }
            break;

            // LAN search is only started on Wi-Fi; otherwise a toast is shown and nothing is
            // launched.
            case R.id.device_wifi_btn: {
                if (PhoneUtil.isWifi(this)) {
                    Intent intent = new Intent();
                    intent.setClass(this, LanSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_CODE_LAN_SEARCH);
                } else {
                    ToastUtil.showToast(this, getString(R.string.kiswifi));
                }
            }
            break;
            // Scan result comes back in onActivityResult under REQUEST_CODE_ERWEIMA.
            case R.id.device_barcode_btn: {
                Intent intent = new Intent();
                intent.setClass(this, ScanQRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_CODE_ERWEIMA);
            }
            break;
            // The current value preselects its entry, falling back to index 0 ("1") when it
            // matches none, e.g. "2"; the last entry is the auto-detect label, which asks the
            // presenter to detect the count instead of writing that text.
            case R.id.deviceedit_channel_num_editview: {
                final String[] channelList = new String[]{"1", "4", "8", "16", "32", "64", getString(R.string.kAutogetChannelNum)};
                int currentIndex = 0;
                for (int i = 0; i < channelList.length; i++) {
                    String value = deviceedit_channel_num_editview.getText().toString();
                    if (value.equals(channelList[i])) {
                        currentIndex = i;
                        break;
                    }
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.kChannelSelect)).setSingleChoiceItems(channelList, currentIndex, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which != channelList.length - 1) {
                            deviceedit_channel_num_editview.setText(channelList[which]);
                            dialog.dismiss();
                        } else {// autogetting channelNum
                            equipmentPresenter.autoGetChannel();
                            dialog.dismiss();
                        }
                    }

                }).setNegativeButton(getString(R.string.kCancel), null).show();

            }
            break;

            // Same detection as the dialog's last entry; the presenter reports through
            // setChannelNums and the GET_CHANNEL event.
            case R.id.deviceedit_channel_num_auto_get_txt:
                equipmentPresenter.autoGetChannel();
                break;

            // pos starts at 1 (close) and becomes 0 only when the label equals kOpen exactly, so
            // any other text preselects close.
            case R.id.deviceedit_device_alarm_textview: {
                final String[] alarmSwitch = new String[]{kOpen, kClose};
                int pos = 1;
                String msg = deviceedit_device_alarm_textview.getText().toString();
                if (msg.equals(kOpen)) {
                    pos = 0;
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.kAlarmSwitch)).setSingleChoiceItems(alarmSwitch, pos, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        deviceedit_device_alarm_textview.setText(alarmSwitch[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.kCancel), null).show();
            }
            break;

            // Only shown for an existing device, so devBean is set here; this screen closes and
            // MainActivity is opened with the preview menu drawable id as "pos".
            case R.id.deviceedit_startlive_button: {
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("pos", R.drawable.new_menu_preview);
                startActivity(intent);


                final ArrayList<DeviceInfo> childList = new ArrayList<DeviceInfo>();
                // Runs once and builds a single DeviceInfo for channel index 0, so live view opens
                // only the first channel.
                for (int i = 0; i < 1; i++) {
                    DeviceInfo child = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, i, devBean.chaname, devBean.gidtype);
                    childList.add(child);
                }
                // A Handler created on the main thread posts the play request 500 ms later, after
                // MainActivity has already been started.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PlayInfoMessage(childList, PlayInfoMessage.Play_Live));
                    }
                }, 500);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns true only when every required field is filled and the channel count is within range;
     * each failure shows one alert and stops at the first problem found.
     */
    private boolean isInputLegal() {
        boolean isLegal = false;
        // GID type requires only the UID; any other type requires address and then port.
        if (deviceregtype_textview.getText().toString().equals("GID")) {
            if (isNull(deviceedit_uid_editview)) {
                alertMsg(getString(R.string.kGIDIsNull));
                return isLegal;
            }
        } else {
            if (isNull(deviceedit_ipdomain_address_editview)) {
                alertMsg(getString(R.string.kIPIsNull));
                return isLegal;
            } else if (isNull(deviceedit_ipdomain_port_editview)) {
                alertMsg(getString(R.string.kPort));
                return isLegal;
            }
        }
        // Username and channel count are checked for every registration type; the password is not
        // checked.
        if (isNull(deviceedit_username_editview)) {
            alertMsg(getString(R.string.kUserIsNull));
        } else if (isNull(deviceedit_channel_num_editview)) {
            alertMsg(getString(R.string.kChannelNumIsNull));
        } else {
            // Integer.valueOf throws NumberFormatException for text that is not a decimal integer;
            // a parsed value must be 1 to 64 inclusive, so "0" and "65" are refused and "64"
            // passes.
            int value = Integer.valueOf(deviceedit_channel_num_editview.getText().toString());
            if (value > 64 || value < 1) {
                alertMsg(getString(R.string.kChannelNumRange));
            } else {
                isLegal = true;
            }
        }
        return isLegal;
    }


    /**
     * Unregisters the subscription made in onCreate so events stop reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * IEquipmentView callback: shows the wait dialog that the result events later dismiss.
     */
    @Override
    public void showDialog() {
        mPdWait.showDialog();
    }

    /**
     * IEquipmentView callback: shows a prompt with the same look as alertMsg.
     */
    @Override
    public void showDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.kPrompt)).setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(msg).setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showMessage(String msg) {
        AppPresenter.showMessage(msg);
    }

    @Override
    public void showMessage(int resId, int result) {
        AppPresenter.showMessage(resId, result);
    }

    /**
     * Presenter callback that writes a detected channel count into the field.
     */
    @Override
    public void setChannelNums(String msg) {
        deviceedit_channel_num_editview.setText(msg);
    }

    /**
     * Builds a new array each call, in the same open, close order as the alarm dialog, so index 0
     * means open.
     */
    @Override
    public String[] getAlarmSwitch() {
        return new String[]{kOpen, kClose};
    }

    /**
     * Root container of the layout, looked up from the view set in onCreate.
     */
    @Override
    public View getRootView() {
        return findViewById(R.id.equipment_root_view);
    }
}
