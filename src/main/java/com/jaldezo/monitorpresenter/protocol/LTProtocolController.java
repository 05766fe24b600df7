/*
 * Static facade over the device protocol classes. init starts the GlnkClient when the runtime
 * reports support. Each other method forwards its DeviceInfo, any arguments and an IResultCallBack
 * to one protocol class: PTL_Lock, PTL_TimeSync, PTL_Init, PTL_Account or PLT_Version. No method
 * returns a value; outcomes reach callers only through the callback.
 */
package com.jaldezo.monitorpresenter.protocol;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PLT_Version;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Account;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Init;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Lock;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_TimeSync;

import glnk.client.GlnkClient;
import glnk.rt.MyRuntime;

public class LTProtocolController {
    public static void init(Application application){
        // On an unsupported phone only an error is logged and the client is never started; the
        // command methods below still forward their calls.
        if( !MyRuntime.supported() ){
            Log.e("LTProtocolController", "暂不支持该手机");
        }else{
            GlnkClient gClient = GlnkClient.getInstance();
            // Initialised with vendor, date and key strings and two integer arguments; automatic
            // status updates are turned on before start.
            gClient.init(application, "YOUR_GLNK_VENDOR", "YOUR_GLNK_DATE", "YOUR_GLNK_KEY",1,1);
            gClient.setStatusAutoUpdate(true);
            gClient.start();
        }
    }
    public static void startUnLock(DeviceInfo deviceInfo,String password, IResultCallBack callBack) {
        PTL_Lock.unLock(deviceInfo, password, callBack);
    }
    public static void startEditPassword(DeviceInfo deviceInfo, String oldPassword, String newPassword, IResultCallBack callBack) {
        PTL_Lock.editPassword(deviceInfo,oldPassword,newPassword,callBack);
    }
    /**
     * Also passes a Context through to PTL_TimeSync.
     */
    public static void startSyncTime(DeviceInfo deviceInfo, Context context, IResultCallBack callBack) {
        PTL_TimeSync.syncTime(deviceInfo,context,callBack);
    }

    public static void startReboot(DeviceInfo deviceInfo, IResultCallBack callBack) {
        PTL_Init.rebootDevice(deviceInfo,callBack);
    }

    /**
     * Factory reset and reboot both go through PTL_Init.
     */
    public static void startFactoryReset(
            DeviceInfo deviceInfo, IResultCallBack callBack) {
        PTL_Init.resetDevice(deviceInfo,callBack);
    }

    public static void startEditAccountPassword(
            DeviceInfo deviceInfo, String oldPassword, String newPassword, IResultCallBack callBack) {
        PTL_Account.editAccountPassword(deviceInfo,oldPassword,newPassword,callBack);
    }

    public static void startGetFirmwareVersion(
            DeviceInfo deviceInfo, IResultCallBack callBack) {
        PLT_Version.getDeviceVersion(deviceInfo,callBack);
    }
    /**
     * Version query, update start and update stop all go through PLT_Version.
     */
    public static void startUpdateFirmware(
            DeviceInfo deviceInfo, IResultCallBack callBack) {
        PLT_Version.startUpdateFirmware(deviceInfo,callBack);
    }
    public static void stopFirmwareUpdate(
            DeviceInfo deviceInfo, IResultCallBack callBack) {
        PLT_Version.stopUpdate(deviceInfo,callBack);
    }
}
