/*
 * Backs the add/edit device screen. It reads the form from EquipmentBean together with the first
 * alarm switch, and either sends an add or edit to the server through ProtocolInteractive on a
 * worker thread, or writes it to the EyeDeviceManager store and the shared nativeDeviceList.
 * Results reach subscribers as EquipmentEventMsg posts on the default EventBus, tagged ADD_DEVICE,
 * EDIT_DEVICE or GET_CHANNEL with a code; a bare Integer 1 is posted when nativeDeviceList
 * changes. One processThread field is shared by three methods, so at most one of them has a worker
 * running. autoGetChannel opens a GlnkChannel whose MySettingDataSource callback fills in the
 * channel count and ends a wait of at most 15 seconds.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentBean;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEquipmentView;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

import de.greenrobot.event.EventBus;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.LinkedList;

public class EquipmentPresenter implements IEquipmentPresenter {
    private static final String TAG = "EquipmentPresenter";
    private Context mContext;
    private IEquipmentView equipmentView;
    private EquipmentBean equipmentBean;

    /**
     * Shared by editDeviceToServer, addDeviceToServer and addDeviceToNative; a call made while it
     * is alive is dropped, with no dialog and no event.
     */
    private Thread processThread;

    private GlnkChannel currentChannel;
    /**
     * Volatile because the channel callback writes it and the wait thread reads it.
     */
    private volatile boolean autoGetChannelNum = false;
    /**
     * Seconds left in the channel wait; reset to 15 each time a wait starts.
     */
    private int waitChannelAutoGetTime = 15;

    public EquipmentPresenter(Context context, IEquipmentView equipmentView, BeanCollections.DeviceBean deviceBean) {
        this.mContext = context;
        this.equipmentView = equipmentView;
        equipmentBean = new EquipmentBean(mContext, equipmentView.getRootView(), deviceBean);
    }

    @Override
    public EquipmentBean getEquipmentBean() {
        return equipmentBean;
    }

    @Override
    public void editDeviceToServer() {
        // Only the first alarm switch value is used, so getAlarmSwitch must return at least one
        // element.
        final BeanCollections.DeviceBean devBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);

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
                    device.remark = "";

                    // The name clash is checked only for gidtype "1". A clash reports code 7
                    // without calling the server; otherwise the server's code is forwarded
                    // unchanged.
                    if (isDeviceNameExist(device) && (device.gidtype.equals("1"))) {
                        EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.EDIT_DEVICE, 7));
                    } else {
                        int ret = ProtocolInteractive.getInstance().editDevice(device);
                        EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.EDIT_DEVICE, ret));
                    }
                }
            };

            processThread.start();
            equipmentView.showDialog();
        }
    }
    
    @Override
    public void editDeviceToNative() {
        final BeanCollections.DeviceBean devBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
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
            // A record matches by UID, or by "host:port" text built from its host and port.
            if (devBean.devno.equals(info.getUID()) || devBean.devno.equals(info.getHost() + ":" + info.getPort())) {
                oldDeviceName = info.getDeviceName();
                info.setDid(devBean.did);
                info.setDeviceName(devBean.devname);
                info.setUser(devBean.devuser);
                info.setPassword(devBean.devpwd);
                // chanums and pushflag must be numeric text, or parsing throws.
                info.setChanTotal(Integer.valueOf(devBean.chanums).byteValue());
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

                // The dialog is shown once per match. When nothing matches, no dialog appears and
                // no event is posted.
                equipmentView.showDialog();
            }
        }

        if (resultInfo != null) {
            // This check runs after the matched record in the manager's list has already been
            // changed. On code 7 the store write and the list refresh are skipped, and the
            // manager's list is read back from the store, which still holds the record unchanged.
            if (isDeviceNameExist(resultInfo) && (devBean.gidtype.equals("1"))) {
                // The manager is closed, its context set again and every record reloaded, so the
                // edit made in the loop is dropped.
                deviceMgr.close();
                deviceMgr.setContext(mContext);
                deviceMgr.loadStoreAll();
                EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.EDIT_DEVICE, 7));
            } else {
                // The pre-edit name is passed with the UID; the list refresh follows the store
                // write.
                deviceMgr.updateStore(oldDeviceName, resultInfo.getUID());
                deviceMgr.updataDeviceList();

                if (AppPresenter.beanCollections.nativeDeviceList != null) {
                    for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.nativeDeviceList) {
                        // Entries are matched by their pre-edit devno. For types other than "1",
                        // devno is rewritten from the record's host and port, and an Integer 1 is
                        // posted for each entry changed.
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

                            EventBus.getDefault().post(Integer.valueOf(1));
                        }
                    }
                }

                // Success is posted even when nativeDeviceList is null and no shared entry was
                // updated.
                EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.EDIT_DEVICE, 1));//edit success!
            }
        }
    }




    @Override
    public void addDeviceToServer() {
        final BeanCollections.DeviceBean devBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        
        if (processThread == null || processThread.isAlive() == false) {
            // Without a login nothing happens at all: no thread, no dialog, no event.
            if (AppPresenter.loginInstance != null) {
                processThread = new Thread() {
                    @Override
                    public void run() {
                        BeanCollections.AddDeviceBean device = new BeanCollections.AddDeviceBean();
                        device.ua = AppPresenter.loginInstance.ua;
                        // A new server device always starts with an empty channel name and remark.
                        device.chaname = "";
                        device.dname = devBean.devname;
                        device.dchanums = devBean.chanums;
                        device.duser = devBean.devuser;
                        device.dpwd = devBean.devpwd;
                        device.gidtype = devBean.gidtype;
                        device.dev = devBean.devno;
                        device.pushflag = devBean.pushflag;
                        device.remark = "";

                        // Check the same device name and device number
                        boolean isDuplicate = false;
                        // Entries are checked in order, name before number, and the loop stops at
                        // the first entry that clashes. For example, an entry "Door"/"A1" against
                        // a new "Door"/"A1" gives 8, not 6. dlist must not be null here.
                        for (BeanCollections.DeviceBean data : AppPresenter.beanCollections.dlist) {
                            if (data.devname.equals(device.dname)) {
                                EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, 8));
                                isDuplicate = true;
                                break;
                            }
                            if (data.devno.equals(device.dev)) {
                                EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, 6));
                                isDuplicate = true;
                                break;
                            }
                        }
                        if (!isDuplicate) {
                            int ret = ProtocolInteractive.getInstance().addDevice(device);
                            // The success event carries device.dev so subscribers know which
                            // device was added.
                            EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, ret, device.dev));
                        }
                    }
                };
                processThread.start();
                equipmentView.showDialog();
            }
        }
    }
    
    @Override
    public void addDeviceToNative() {
        final BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        if (processThread == null || processThread.isAlive() == false) {
            processThread = new Thread() {
                @Override
                public void run() {

                    // Check the same device name and device number
                    boolean isDuplicate = false;
                    // Uses the same duplicate rule against nativeDeviceList, which must not be
                    // null.
                    for (BeanCollections.DeviceBean data : AppPresenter.beanCollections.nativeDeviceList) {
                        if (data.devname.equals(deviceBean.devname)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, 8));
                            isDuplicate = true;
                            break;
                        }
                        if (data.devno.equals(deviceBean.devno)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, 6));
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        // The shared list changes and Integer 1 is posted before the store write,
                        // so the new entry stays in the list even if saving fails.
                        AppPresenter.beanCollections.nativeDeviceList.add(deviceBean);
                        EventBus.getDefault().post(Integer.valueOf(1));

                        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                        deviceMgr.setContext(mContext);
                        if (!deviceMgr.isLoaded()) {
                            deviceMgr.loadStoreAll();
                        } else {

                            Log.e(TAG, "do not load device");
                        }
                        // The bean is turned into a record, appended to the manager's list and
                        // saved under its name. The code is 1 on success and 2 when saveStore
                        // returns false; the list is refreshed either way.
                        EyeDeviceInfo deviceInfo = DButils.beanToInfo(deviceBean);
                        deviceMgr.findAllAtList().add(deviceInfo);
                        boolean saveOk = deviceMgr.saveStore(deviceBean.devname);
                        int ret = 1;
                        if (!saveOk) {
                            ret = 2;
                        }
                        deviceMgr.updataDeviceList();

                        EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.ADD_DEVICE, ret, deviceBean.devno));
                    }
                }
            };

            processThread.start();
            equipmentView.showDialog();
        }
    }

    @Override
    public void autoGetChannel() {
        BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        GlnkChannel channel = new GlnkChannel(new MySettingDataSource());
        // With an empty or null devuser nothing happens: no connection, no dialog, no event.
        if (!isNull(deviceBean.devuser)) {
            // Cleared before starting so that a flag left set by an earlier run cannot end this
            // wait early.
            autoGetChannelNum = false;
            final String gid = deviceBean.devno;
            final String user = deviceBean.devuser;
            final String pwd = deviceBean.devpwd;
            channel.setMetaData(gid, user, pwd, 0, 3, 0);
            channel.setModeChangeable(true);
            channel.start();
            // Kept so onAuthorized can read the channel count from this channel and close it.
            currentChannel = channel;
            LogUtil.i(TAG, "request channel num,gid=" + gid + " user=" + user);
            equipmentView.showDialog();
            // The shown count is cleared so that a stale value is not left on screen while
            // detection runs.
            equipmentView.setChannelNums("");
            Thread waitThread = new Thread() {
                @Override
                public void run() {

                    // The check happens before each one-second sleep, so the loop runs at most 15
                    // times and ends early once the flag is set. For example, authorization at 3.2
                    // s is seen on the fourth check, at about 4 s. GET_CHANNEL 0 is posted in both
                    // cases; the count itself reaches the view only through setChannelNums.
                    waitChannelAutoGetTime = 15;
                    while (waitChannelAutoGetTime-- > 0 && !autoGetChannelNum) {
                        SystemClock.sleep(1000);
                    }

                    EventBus.getDefault().post(new EquipmentEventMsg(EquipmentEventMsg.GET_CHANNEL, 0));
                }
            };
            waitThread.start();
        }
    }

    /**
     * Uses the server list dlist when logged in, and nativeDeviceList otherwise. It returns true
     * only when a different device (another devno) already has this name, so a device that keeps
     * its own name is no clash.
     */
    private boolean isDeviceNameExist(BeanCollections.EditDeviceBean resultInfo) {
        if (resultInfo != null) {
            ArrayList<BeanCollections.DeviceBean> dlist = AppPresenter.beanCollections.nativeDeviceList;
            if (AppPresenter.loginInstance != null) {
                dlist = AppPresenter.beanCollections.dlist;
            }
            if (dlist != null) {
                for (BeanCollections.DeviceBean device : dlist) {
                    if (resultInfo.dname.equals(device.devname)
                            && !resultInfo.dev.equals(device.devno)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only nativeDeviceList, comparing devno with the record's UID; the list must not be
     * null.
     */
    private boolean isDeviceNameExist(EyeDeviceInfo resultInfo) {
        for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.nativeDeviceList) {
            if (resultInfo.getDeviceName().equals(device.devname)
                    && !resultInfo.getUID().equals(device.devno)) {
                return true;
            }
        }

        return false;
    }

    private boolean isNull(String content) {
        return content == null || content.length() == 0;
    }

    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            if (result == 1) {
                // Result 1 means authorized. The count is read from the device-info map as an
                // Integer under "channelNum", and setting the flag ends the wait loop.
                int chn = (Integer) currentChannel.getDeviceInfo().get("channelNum");
                autoGetChannelNum = true;
                equipmentView.setChannelNums("" + chn);

                LogUtil.i(TAG, " onAuthorized channel = " + chn);

            } else {
                LogUtil.i(TAG, " onAuthorized failed = " + result);
            }
            // The detection has its answer either way, so its connection is closed.
            currentChannel.stop();
            currentChannel.release();
        }

        @Override
        public void onPermision(int permission) {

        }

        /**
         * The connection-state callbacks below only log after calling the superclass.
         */
        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            LogUtil.i(TAG, " onConnected");
        }

        @Override
        public void onConnecting() {
            super.onConnecting();
            LogUtil.i(TAG, " onConnecting");
        }

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            LogUtil.i(TAG, " onDisconnected");
        }
    }
}
