package com.jaldezo.monitor;

import android.app.Activity;
import android.view.WindowManager;

public class SystemStatusBarManager {

    /**
     * Lets the screen draw under a see-through status bar (on) or gives the bar back its own
     * space (off).
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
