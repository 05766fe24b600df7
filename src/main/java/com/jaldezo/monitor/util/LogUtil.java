package com.jaldezo.monitor.util;

import android.util.Log;

/**
 * App log calls; they go to android.util.Log unless DEBUG is switched off.
 */
public class LogUtil {

    public static boolean DEBUG = true;

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
