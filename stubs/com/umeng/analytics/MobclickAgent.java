/** Stands in for Umeng analytics (com.umeng.analytics.MobclickAgent): page statistics, nothing to do here. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
