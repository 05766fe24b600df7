/*
 * Checks password-change input and sends the change through LTProtocolController, turning its
 * error codes into the small result codes the IEditPasswordView shows. It also syncs a device's
 * account fields in two ways. SyncPasswordToServer sends them to the server on a worker thread and
 * hands the result back through a Handler. SyncPasswordToNative writes them into the
 * EyeDeviceManager store and the shared nativeDeviceList. The protocol callbacks dismiss the
 * dialog themselves; the two sync methods only show it and then report through SyncResults.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEditPasswordPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEditPasswordView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;

import java.util.LinkedList;

public class EditPasswordPresenter implements IEditPasswordPresenter {
    private static final String TAG = "EditPasswordPresenter";
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so the
     * presenter must be created on a thread that has one; SyncResults then runs on that thread.
     */
    private Handler mHandler;
    /**
     * Only one server sync runs at a time; a call made while this thread is alive is dropped, with
     * no dialog and no result.
     */
    private Thread processThread;
    private IEditPasswordView editPasswordView;

    public EditPasswordPresenter(Context context, IEditPasswordView editPasswordView) {
        this.mContext = context;
        this.editPasswordView = editPasswordView;
        mHandler = new Handler();
    }

    @Override
    public void editPassword(DeviceInfo deviceInfo, String oldPassword, String newPassword, String confirmPassword) {
        // Validation runs before any dialog is shown, so early rejections never need
        // dismissDialog. A null or empty field is rejected here.
        if (isNull(oldPassword, newPassword, confirmPassword)) {
            // Result 0 means a field was left empty.
            editPasswordView.editResult(0);
            return;
        }

        // Result 6 means the new password and its confirmation differ.
        if (!newPassword.equals(confirmPassword)) {
            editPasswordView.editResult(6);
            return;
        }
        // By this point confirmPassword equals newPassword, so result 7 means the new password is
        // the same as the old one.
        if (oldPassword.equals(confirmPassword)) {
            editPasswordView.editResult(7);
            return;
        }

        editPasswordView.showDialog();

        LTProtocolController
                .startEditAccountPassword(deviceInfo, oldPassword, newPassword
                        , new IResultCallBack() {
                            @Override
                            public void onFailed(int errCode) {
                                editPasswordView.dismissDialog();
                                Log.i(TAG, "onFailure：" + errCode);
                                // Maps protocol failures to view codes: -10→4, 2→2, 3→5, 4→3, and
                                // any other code→8. For example, errCode 3 shows result 5.
                                switch (errCode) {
                                    case -10:
                                        editPasswordView
                                                .editResult(4);
                                        break;
                                    case 2:
                                        editPasswordView
                                                .editResult(2);
                                        break;
                                    case 3:
                                        editPasswordView
                                                .editResult(5);
                                        break;
                                    case 4:
                                        editPasswordView
                                                .editResult(3);
                                        break;
                                    default:
                                        editPasswordView
                                                .editResult(8);
                                        break;
                                }
                            }

                            @Override
                            public void onSucceed(Object object) {
                                Log.i(TAG, "onSucceed");
                                editPasswordView.dismissDialog();
                                // Result 1 is the only success code.
                                editPasswordView.editResult(1);
                            }
                        });
    }


    /**
     * Returns true if any argument is null or empty.
     */
    private boolean isNull(String oldPassword, String newPassword, String confirmPassword) {
        return TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(confirmPassword);
    }


    public void SyncPasswordToServer(final BeanCollections.DeviceBean devBean) {
        if (processThread == null || processThread.isAlive() == false) {
            processThread = new Thread() {
                @Override
                public void run() {
                    BeanCollections.EditDeviceBean device = new BeanCollections.EditDeviceBean();
                    device.ua = AppPresenter.loginInstance.ua;
                    device.chaname = devBean.chaname;
                    device.did = devBean.did;
                    device.dname = devBean.devname;
                    device.dchanums = devBean.chanums;
                    device.duser = devBean.devuser;
                    device.dpwd = devBean.devpwd;
                    device.status = devBean.status;
                    device.gidtype = devBean.gidtype;

                    device.dev = devBean.devno;
                    device.pushflag = devBean.pushflag;
                    // The server record's remark is always sent empty, whatever it held before.
                    device.remark = "";
                    // This call blocks, so it runs on the worker thread; its return code goes to
                    // the view unchanged.
                    final int ret = ProtocolInteractive.getInstance().editDevice(device);

                    // The view is touched only on the Handler's thread, never on the worker
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            editPasswordView.SyncResults(ret);
                        }
                    });
                }
            };

            processThread.start();
            // If this is called on the Handler's thread, the posted SyncResults cannot run before
            // this method returns, so the dialog is always shown first.
            editPasswordView.showDialog();
        }
    }


    public void SyncPasswordToNative(final BeanCollections.DeviceBean devBean) {
        // File values and the context are set before the manager is used; the store is read from
        // disk only on the first load, and later calls reuse the list in memory.
        FileValues.initFileValues(mContext);
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        deviceMgr.setContext(mContext);
        if (!deviceMgr.isLoaded()) {
            deviceMgr.loadStoreAll();
        } else {

            Log.e("", "do not load device");
        }

        EyeDeviceInfo resultInfo = null;

        String oldDeviceName = "";
        LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
        for (EyeDeviceInfo info : devices) {
            if (devBean.devno.equals(info.getUID()) || devBean.devno.equals(info.getHost() + ":" + info.getPort())) {
                oldDeviceName = info.getDeviceName();
                info.setDid(devBean.did);
                info.setDeviceName(devBean.devname);
                info.setUser(devBean.devuser);
                info.setPassword(devBean.devpwd);
                // chanums and pushflag must be numeric text; the channel count is narrowed to a
                // byte for the record.
                info.setChanTotal(Integer.valueOf(devBean.chanums).byteValue());
                // For gidtype "1" the devno is an id. Otherwise it is split at ":", and host and
                // port change only when there are exactly two parts.
                if (devBean.gidtype.equals("1")) {
                    info.setDid(devBean.did);
                } else {
                    String[] ip = devBean.devno.split(":");
                    if (ip.length == 2) {
                        info.setHost(ip[0]);
                        info.setPort(Integer.valueOf(ip[1]));
                    }
                }
                info.setAlarmOpen(Integer.valueOf(devBean.pushflag));
                resultInfo = info;

                // showDialog is called once per matching record, and not at all when nothing
                // matches.
                editPasswordView.showDialog();
            }
        }

        // With no match, nothing is written and SyncResults is never called.
        if (resultInfo != null) {

            // The name the record had before this edit is passed with its UID, then the device
            // list is refreshed.
            deviceMgr.updateStore(oldDeviceName, resultInfo.getUID());
            deviceMgr.updataDeviceList();

            // The shared nativeDeviceList is updated too, with entries matched by their pre-edit
            // devno. For types other than "1", devno is rewritten from the record's host and port.
            if (AppPresenter.beanCollections.nativeDeviceList != null) {
                for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.nativeDeviceList) {
                    if (device.devno.equals(devBean.devno)) {
                        device.devname = resultInfo.getDeviceName();
                        device.devuser = resultInfo.getUser();
                        device.devpwd = resultInfo.getPassword();
                        device.chanums = Integer.valueOf(resultInfo.getChanTotal()).toString();
                        if (devBean.gidtype.equals("1")) {
                            device.did = resultInfo.getDid();
                        } else {
                            device.devno = resultInfo.getHost() + ":" + resultInfo.getPort();
                        }
                    }
                }
            }

            // Success is reported directly on the calling thread, not through mHandler.
            editPasswordView.SyncResults(1);
        }
    }
}
