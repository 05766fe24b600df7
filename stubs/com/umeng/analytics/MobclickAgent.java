package com.umeng.analytics;

import android.content.Context;

/** Stands in for Umeng analytics (com.umeng.analytics.MobclickAgent): page statistics, nothing to do here. */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
