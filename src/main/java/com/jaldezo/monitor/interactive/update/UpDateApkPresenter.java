/*
 * Checks for a newer app build off the main thread and reports the outcome on it. CheckVerson
 * fills a version bean from the app name and two string resources, then calls
 * ProtocolInteractive.checkVersion on a new thread. The reply is parsed into a three-element array
 * and posted to the main-thread handler. That handler shows the update dialog when the code is 1,
 * then passes the array to the callback.
 */
package com.jaldezo.monitor.interactive.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
 * server, 0 no answer. On a newer version the user is asked, and OK opens the download link.
 */
public class UpDateApkPresenter {
    private static final String TAG = "UpDateApkPresenter";
    private final Context context;
    private final PresnenterCallBack callBack;
    /**
     * This handler is bound to the main looper, so the dialog and the callback run on the UI
     * thread whatever thread onResult is called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This is how checkVersion hands back the raw reply text for parsing here.
     */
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
        // The network call is kept off the calling thread by starting a new plain thread for each
        // check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProtocolInteractive.getInstance().checkVersion(bean, new CheckResultCallBack() {
                    @Override
                    public void onResult(String result) {
                        // These defaults stay in place when the reply is not a JSON object or has
                        // no re field, so the callback then gets code 0 and two empty strings.
                        final Object[] out = {0, "", ""};
                        try {
                            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                            out[0] = json.get("re").getAsInt();
                            // A reply with re but no version leaves both strings empty. A reply
                            // with version but no downurl throws after out[0] and out[1] are set,
                            // so out[2] stays "".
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
                                // The dialog is shown before the callback runs, and the callback
                                // gets the same array either way.
                                if ((Integer) out[0] == 1) {
                                    offer((String) out[1], (String) out[2]);
                                }
                                callBack.onAcivityResult(out);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * The version is formatted into the kAppUpdateMessage text. Cancel only closes the dialog.
     */
    private void offer(String version, final String url) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.kAppUpdateMessage, version))
                .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is handed to whichever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.kCancel, null)
                .show();
    }
}
