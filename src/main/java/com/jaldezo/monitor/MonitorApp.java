/*
 * Starts the app's shared state when the process comes up. It sets the static context, then
 * creates one BeanCollections and one AppConfigure. AppPresenter and ProtocolInteractive are set
 * up with these, then push. Last, the cameras stored on the phone are loaded into that
 * BeanCollections, and their ids are registered with the camera SDK. Static helpers give other
 * code the language, phone type, SMS address and a stable id for the phone.
 */
package com.jaldezo.monitor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.jaldezo.monitor.activity.MessageActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.UUID;

public class MonitorApp extends Application {
    public static Context AppContext;
    /** The same object as AppPresenter.beanCollections. */
    public static BeanCollections mBeanCollections;
    /** SMS SDK app key and secret; the real ones are not in the source. */
    public static final String APPKEY = "SMS_APPKEY_PLACEHOLDER";
    public static final String APPSECRET = "SMS_APPSECRET_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first because AppConfigure.getPushToken and getIMEI read it.
        AppContext = this;
        mBeanCollections = new BeanCollections();
        IConfigure configure = new AppConfigure(this);
        // The presenter gets this same BeanCollections instance, so screens that read either
        // reference see the same lists.
        AppPresenter.initAppPresenter(this, configure, mBeanCollections);
        // init must come before getInstance is used, here and in loadNativeDevices, which
        // registers that instance as the SDK listener.
        ProtocolInteractive.init(configure);
        ProtocolInteractive.getInstance().setContext(this);
        PushSDKManager.initPushSDK(this, MessageActivity.class);
        PushDBManager.initPushMessage();
        // This runs last because it needs ProtocolInteractive and mBeanCollections to be ready.
        loadNativeDevices();
    }

    /** Local mode: the devices stored on the phone, as the device screens read them. */
    private void loadNativeDevices() {
        EyeDeviceManager manager = EyeDeviceManager.getInstance();
        manager.setContext(this);
        manager.loadStoreAll();
        ArrayList<BeanCollections.DeviceBean> list = new ArrayList<BeanCollections.DeviceBean>();
        for (EyeDeviceInfo info : manager.findAllAtList()) {
            BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
            // A device with a non-empty UID is reached by that id. Otherwise it is reached by host
            // and port: host cam and port 80 give devno "cam:80" with gidtype "2".
            boolean gid = info.getUID() != null && info.getUID().length() > 0;
            bean.devname = info.getDeviceName();
            bean.devno = gid ? info.getUID() : info.getHost() + ":" + info.getPort();
            bean.gidtype = gid ? "1" : "2";
            bean.devuser = info.getUser();
            bean.devpwd = info.getPassword();
            bean.chanums = String.valueOf(info.getChanTotal());
            bean.pushflag = String.valueOf(info.getAlarmOpen());
            // -1 marks a status that has not been reported yet.
            bean.status = -1;
            list.add(bean);
        }
        // The whole list replaces nativeDeviceList in one assignment, not entry by entry.
        mBeanCollections.nativeDeviceList = list;
        // The camera SDK reports the local devices' status too, as login does for the cloud ones.
        GlnkClient.getInstance().setOnDeviceStatusChangedListener(ProtocolInteractive.getInstance());
        // Only devices with an id (gidtype "1") are handed to the SDK. Host:port devices are
        // skipped here.
        for (BeanCollections.DeviceBean bean : list) {
            if ("1".equals(bean.gidtype)) {
                GlnkClient.getInstance().addGID(bean.devno);
            }
        }
    }

    public static String getLanguage() {
        return AppPresenter.getLanguage();
    }

    public static String getPhoneType() {
        return AppPresenter.getPhoneType();
    }

    public static String getSmsVerifyURl() {
        return AppPresenter.configure.getSmsVerifyURl();
    }

    /** An id for this phone: the Android id, else one made once and kept. */
    public static String getIMEI() {
        // When the Android id is missing or empty, an id is made once and kept in the "phone"
        // preferences under "id". A random UUID has 32 hex digits once its four dashes are
        // removed, and the first 16 of them are kept.
        String id = Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = AppContext.getSharedPreferences("phone", Context.MODE_PRIVATE);
            id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                prefs.edit().putString("id", id).apply();
            }
        }
        return id;
    }
}
