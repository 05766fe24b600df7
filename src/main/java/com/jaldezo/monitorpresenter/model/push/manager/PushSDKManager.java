/*
 * Wraps the LTPushSevices singleton in static calls. initPushSDK picks the V1 or V2 company
 * protocol from AppPresenter.configure, applies the SDK settings with SETKEY, and initialises the
 * SDK with the configured push token and the language code. It then registers the activity that
 * PushReceiver opens for alarms. The remaining methods fetch the singleton each time and pass
 * their arguments straight through to start, stop, server registration or an extra connection.
 */
package com.jaldezo.monitorpresenter.model.push.manager;

import android.content.Context;
import android.util.Log;

import com.goolink.LTPushSevices;
import com.goolink.entity.CompanyVersion;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.util.List;

public class PushSDKManager {
    private static final String TAG = "PushSDKManager";
    private static final String SETKEY = "LTSM";

    public static void initPushSDK(Context context, Class<?> alarm) {

        LTPushSevices InstancePushSet = LTPushSevices.getSingleton();


        // V2 is the default; only a false PushIsNewVersion() switches the protocol to V1.
        CompanyVersion tgVersion = CompanyVersion.JALDEZO_PUSH_V2;

        if (!AppPresenter.configure.PushIsNewVersion()) {
            tgVersion = CompanyVersion.JALDEZO_PUSH_V1;
            Log.i(TAG,"1.0报警协议");
        }else {
            Log.i(TAG,"2.0报警协议");

        }

        // All builder settings are applied before PushInit. The same SETKEY value is passed both
        // to verify mode and to the company selection.
        InstancePushSet.setDebugMode(false)
                .setUserDefinedMode(true)
                .setVerifyMode(false,SETKEY)
                .startLogSave(context)
                .setCompany(tgVersion,SETKEY);
        InstancePushSet.PushInit( context,AppPresenter.configure.getPushToken(),
                AppPresenter.getLanguageCode(context));

        // 消息Activity
        PushMsgManager.setAlarmActivity(alarm);
    }
    public static void PushStart(Context context){
        LTPushSevices InstancePushSet = LTPushSevices.getSingleton();

        InstancePushSet.ActionStart(context);
    }
    public static void PushSTop(Context context){
        LTPushSevices InstancePushSet = LTPushSevices.getSingleton();

        InstancePushSet.ActionStop(context);
    }
    public static void setPushSever(List<BeanCollections.DeviceBean> devicebeans , INetResponse iNetResponse){

        LTPushSevices InstancePushSet = LTPushSevices.getSingleton();
        InstancePushSet.setPushSever(devicebeans, iNetResponse );
    }
    public static void addNewConnection(String pushIp ,int pushPort){

        LTPushSevices InstancePushSet = LTPushSevices.getSingleton();

        InstancePushSet.AddNewConnection(pushIp, pushPort);
    }

}
