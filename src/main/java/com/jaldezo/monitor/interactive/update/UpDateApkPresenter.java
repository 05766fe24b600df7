package com.jaldezo.monitor.interactive.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

/**
 * Asks the version server whether a newer build of this app exists. The callback gets
 * {result code, version, download url}: 1 newer version, 2 up to date, 3 app unknown to the
 * server, 0 no answer.
 */
public class UpDateApkPresenter {
    private static final String TAG = "UpDateApkPresenter";
    private final Context context;
    private final PresnenterCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface CheckResultCallBack {
        void onResult(String result);
    }

    public UpDateApkPresenter(Context context, PresnenterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void CheckVerson() {
        final BeanCollections.CheckVersionBean bean = new BeanCollections.CheckVersionBean();
        bean.appname = AppPresenter.getAppName();
        bean.appos = context.getString(R.string.setting_app_os);
        bean.buildtime = context.getString(R.string.setting_build_time);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProtocolInteractive.getInstance().checkVersion(bean, new CheckResultCallBack() {
                    @Override
                    public void onResult(String result) {
                        final Object[] out = {0, "", ""};
                        try {
                            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                            out[0] = json.get("re").getAsInt();
                            if (json.has("version")) {
                                out[1] = json.get("version").getAsString();
                                out[2] = json.get("downurl").getAsString();
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "check version failed: " + e);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onAcivityResult(out);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
