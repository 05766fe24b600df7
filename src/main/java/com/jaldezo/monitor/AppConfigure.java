/*
 * Gives the app its settings from its own resources. Each getter reads a string, boolean or
 * integer resource when it is called. The server addresses join a base address to a per-call path.
 * That base comes from a system property when it is set, else from a resource. The media folder is
 * made on demand, on external storage when that exists, else in internal storage.
 */
package com.jaldezo.monitor;

import android.content.Context;

import com.jaldezo.goolink.R;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.io.File;

/**
 * IConfigure read from the app's resources (values/settings.xml).
 * The server address is R.string.setting_server unless the system property
 * {@link #SERVER_PROPERTY} is set (tests and the start command point it at the stand-in's port).
 * Every address is read at call time.
 */
public class AppConfigure implements IConfigure {
    public static final String SERVER_PROPERTY = "monitor.server";
    private final Context context;

    public AppConfigure(Context context) {
        // The application context lives as long as the process, so keeping it does not hold on to
        // the caller's activity. When getApplicationContext returns null, the given context is
        // used as it is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private String str(int id) {
        return context.getResources().getString(id);
    }

    private boolean bool(int id) {
        return context.getResources().getBoolean(id);
    }

    private String server() {
        // The resource is read even when the property is set, because it is the default argument.
        // No separator is added between the parts, so one of the two must carry the slash: base S
        // and path "/user" give "S/user".
        return System.getProperty(SERVER_PROPERTY, str(R.string.setting_server));
    }

    @Override public String getAppName() { return str(R.string.app_name); }
    @Override public String getLanguage() { return AppPresenter.getLanguageCode(context); }
    @Override public String getPhoneType() { return str(R.string.setting_phone_type); }
    @Override public String getUserURl() { return server() + str(R.string.setting_user_path); }
    @Override public String getVersionURl() { return server() + str(R.string.setting_version_path); }
    @Override public String getFirmwareURl() { return server() + str(R.string.setting_firmware_path); }
    @Override public String getSmsVerifyURl() { return server() + str(R.string.setting_sms_verify_path); }
    /**
     * The package name and the phone id are joined with nothing between them.
     * MonitorApp.AppContext must already be set here, because getIMEI reads it.
     */
    @Override public String getPushToken() { return context.getPackageName() + MonitorApp.getIMEI(); }

    @Override
    public String getMediaPath() {
        // External storage is tried first. When it is not available this returns null, and the
        // folder of the same name under internal storage is used instead.
        File dir = context.getExternalFilesDir(str(R.string.setting_media_dir));
        if (dir == null) {
            dir = new File(context.getFilesDir(), str(R.string.setting_media_dir));
        }
        // The result of mkdirs is not checked, so the path is returned even if the folder could
        // not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override public boolean CheckIfNeedGGlobalDemo() { return bool(R.bool.setting_need_global_demo); }
    @Override public int CheckRecordSupportVersion() { return context.getResources().getInteger(R.integer.setting_record_support_version); }
    @Override public boolean PushIsNewVersion() { return bool(R.bool.setting_push_new_version); }
    @Override public boolean CheckIfNeedPtzBar() { return bool(R.bool.setting_need_ptz_bar); }
    @Override public boolean CheckIfNeedSelectAllChannels() { return bool(R.bool.setting_need_select_all_channels); }
    @Override public boolean CheckIfNeedAddConfig() { return bool(R.bool.setting_need_add_config); }
    @Override public int GetSupportRegisterType() { return context.getResources().getInteger(R.integer.setting_support_register_type); }
    @Override public boolean CheckIfRegisterNeedVerify() { return bool(R.bool.setting_register_need_verify); }
}
