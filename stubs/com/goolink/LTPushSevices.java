/*
 * Stand-in for the goolink push SDK: keeps the devices handed to setPushSever (in the app's
 * preferences, as the push server keeps them across the app's restarts) and, while started,
 * delivers an alarm of a device whose push is on as a broadcast (action ACTION_ALARM, to this app's
 * package) that AlarmMessage.getAlarmMessage reads. raiseAlarm is how a simulated camera (or a
 * test) raises one; isPushOn shows what the push server holds.
 */
package com.goolink;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.goolink.entity.CompanyVersion;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;
import com.goolink.service.AlarmMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LTPushSevices {
    public static final String ACTION_ALARM = "com.goolink.push.ALARM";
    private static final String PREFS = "goolink_push";
    private static LTPushSevices singleton;
    private final Map<String, BeanCollections.DeviceBean> devices = new LinkedHashMap<>();
    private Context context;
    private boolean started;

    public static synchronized LTPushSevices getSingleton() {
        if (singleton == null) singleton = new LTPushSevices();
        return singleton;
    }

    public LTPushSevices setDebugMode(boolean debug) {
        return this;
    }

    public LTPushSevices setUserDefinedMode(boolean userDefined) {
        return this;
    }

    public LTPushSevices setVerifyMode(boolean verify, String key) {
        return this;
    }

    public LTPushSevices startLogSave(Context context) {
        return this;
    }

    public LTPushSevices setCompany(CompanyVersion version, String key) {
        return this;
    }

    public synchronized void PushInit(Context context, String token, String language) {
        this.context = context.getApplicationContext();
        load();
    }

    public synchronized void ActionStart(Context context) {
        this.context = context.getApplicationContext();
        started = true;
    }

    /** Reads the devices a former process of the app handed over. */
    private void load() {
        for (Map.Entry<String, ?> e : context.getSharedPreferences(PREFS, 0).getAll().entrySet()) {
            if (devices.containsKey(e.getKey())) continue;
            String[] v = String.valueOf(e.getValue()).split("\n", 2);
            BeanCollections.DeviceBean b = new BeanCollections.DeviceBean();
            b.devno = e.getKey();
            b.flag = v[0];
            b.devname = v.length > 1 ? v[1] : "";
            devices.put(b.devno, b);
        }
    }

    public synchronized void ActionStop(Context context) {
        started = false;
    }

    public void AddNewConnection(String ip, int port) {
    }

    /** Stores the devices' push flags; the result (1) arrives on the main thread. */
    public void setPushSever(List<BeanCollections.DeviceBean> beans, final INetResponse response) {
        synchronized (this) {
            if (beans != null) for (BeanCollections.DeviceBean b : beans) {
                devices.put(b.devno, b);
                if (context != null) context.getSharedPreferences(PREFS, 0).edit()
                        .putString(b.devno, b.flag + "\n" + b.devname).apply();
            }
        }
        final int result = beans == null ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response != null) response.onResult(result);
        });
    }

    public synchronized boolean isPushOn(String devno) {
        BeanCollections.DeviceBean b = devices.get(devno);
        return b != null && "1".equals(b.flag);
    }

    /** Broadcasts an alarm of device gid; false (nothing sent) when push is stopped or off for that device. */
    public synchronized boolean raiseAlarm(String gid, int channel, String info, String type) {
        if (!started || context == null || !isPushOn(gid)) return false;
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Intent intent = AlarmMessage.toIntent(gid, devices.get(gid).devname, channel, time, info, type);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
