/*
 * Holds process-wide static state for the presenter layer: the Application, the IConfigure, the
 * shared BeanCollections, the screen metrics and the logged-in user. initAppPresenter must run
 * once before anything else, because the resource helpers, the toasts and initScreenSize all read
 * APPContext, and each configuration getter forwards to configure. It also registers a
 * ProtocolListener, which writes protocol results back into beanCollections, so that object is
 * state shared between the two classes. Most resource helpers catch lookup failures and return a
 * default value instead.
 */
package com.jaldezo.monitorpresenter;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitorpresenter.network.APIInteractive;

public class AppPresenter {
    public static final String TAG = "AppPresenter";
    public static Application APPContext = null;
    public static IConfigure configure;
    /**
     * Shared with ProtocolListener, which replaces its lists and applies device additions, edits
     * and deletions as protocol callbacks arrive.
     */
    public static BeanCollections beanCollections = null;
    //屏幕宽高
    public static int screenWidth = 0;
    /**
     * Width, height and density stay 0 until initScreenSize runs inside initAppPresenter, and are
     * written only there, so they reflect the display at initialisation time.
     */
    public static int screenHeight = 0;
    public static float screenDensity = 0;
    //登录的用户登录信息
    public static BeanCollections.LoginBean loginInstance;


    /**
     * Order matters: APPContext is assigned before initScreenSize, which reads the display metrics
     * through it, and beanCollections is set before the protocol listener is registered, because
     * that listener writes into it.
     */
    public static void initAppPresenter(Application context, IConfigure configure, BeanCollections beanCollections) {
        APPContext = context;
        AppPresenter.configure = configure;

        AppPresenter.beanCollections = beanCollections;
        ProtocolInteractive.initProtocolListener(new ProtocolListener());
        PlayItemContainer.setConfigure(configure);
        APIInteractive.initRetrofit();
        initScreenSize();

    }


//获取语言中每个字符语言的顺序值
    public static String getLanguageCode(Context mContext) {
        // Returns the 1-based position of the first language_code entry that contains the current
        // locale's country code, so a match on the third entry gives "3". When no entry matches,
        // the loop runs to the end and the result is the array length plus one.
        int pos = 1;
        String nowPhoneLanguge = mContext.getResources().getConfiguration().locale.getCountry();
        String[] strings = mContext.getResources().getStringArray(R.array.language_code);
        for (String string : strings) {
            if (string.contains(nowPhoneLanguge))
                break;
            pos += 1;
        }
        Log.i(TAG, "报警语言值：" + pos);
        return pos + "";
    }

    public static String getStringRes(int id) {
        // When the lookup throws, the stack trace is printed and an empty string is returned
        // instead of propagating the exception.
        String result = "";
        try {
            result = APPContext.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when the lookup throws. Likewise getIntRes returns 0 and getStringArrayRes
     * returns null on failure, so callers of the array variant must check for null.
     */
    public static boolean getBooleanRes(int id)
    {
        boolean re=false;
        try {
            re = APPContext.getResources().getBoolean(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    public static int getIntRes(int id)
    {
        int re=0;
        try {
            re = APPContext.getResources().getInteger(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    public static String[] getStringArrayRes(int id)
    {
        String[] re=null;
        try {
            re = APPContext.getResources().getStringArray(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Every overload shows a short toast centred on screen, built from the application context
     * rather than an Activity.
     */
    public static void showMessage(String msg) {
        Toast toast = Toast.makeText(APPContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 根据资源id显示toast
     *
     * @param id 资源id
     */
    public static void showMessage(int id) {
        String string = getStringRes(id);
        Toast toast = Toast.makeText(APPContext, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * testResult selects the entry of a string array resource. -1 is mapped to index 0, and any
     * other value is used as the index directly, so it must lie within the array. This lookup has
     * no try block, unlike showMessage(int).
     */
    public static void showMessage(int id, int testResult){
        if (testResult == -1) {
            testResult = 0;
        }
        String string = APPContext.getResources().getStringArray(id)[testResult];
        Toast toast = Toast.makeText(APPContext, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 获取屏幕宽高
     */
    private static void initScreenSize() {
        DisplayMetrics curMetrics = APPContext.getResources().getDisplayMetrics();
        screenWidth = curMetrics.widthPixels;
        screenHeight = curMetrics.heightPixels;
        screenDensity = curMetrics.density;//0.75, 1, 1.5 2, 3
    }


    /**
     * These getters forward straight to configure, so calling any of them before initAppPresenter
     * dereferences null.
     */
    public static String getAppName() {
        return configure.getAppName();
    }

    public static String getLanguage() {
        return configure.getLanguage();
    }

    public static String getPhoneType() {
        return configure.getPhoneType();
    }

    public static String getUserURl() {
        return configure.getUserURl();
    }

    public static String getPushToken() {
        return configure.getPushToken();
    }

    public static String getMediaPath(){return configure.getMediaPath();}


    public static boolean CheckIfNeedGGlobalDemo(){return configure.CheckIfNeedGGlobalDemo();}
    public static int CheckRecordSupportVersion(){return configure.CheckRecordSupportVersion();}
    public static boolean PushIsNewVersion(){return configure.PushIsNewVersion();}
    public static boolean CheckIfNeedPtzBar(){return configure.CheckIfNeedPtzBar();}
    public static boolean CheckIfNeedSelectAllChannels(){return configure.CheckIfNeedSelectAllChannels();}

    public static boolean CheckIfNeedAddConfig(){return configure.CheckIfNeedAddConfig();}
    public static int GetSupportRegisterType(){return configure.GetSupportRegisterType();}
    public static boolean CheckIfRegisterNeedVerify(){return configure.CheckIfRegisterNeedVerify();}
}
