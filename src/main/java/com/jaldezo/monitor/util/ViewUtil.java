/*
 * Static helpers that look a view up by id on an activity or inside a parent view and cast it to
 * the wanted widget type, plus a dp to pixel conversion.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Typed findViewById shortcuts and dp to pixel conversion.
 */
public class ViewUtil {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
     * plus 0.5 is 11.0, giving 11.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A missing id gives null; an id of another widget type throws ClassCastException here.
     */
    public static CheckBox getCheckBoxById(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    public static ImageButton getImageButtonById(Activity activity, int id) {
        return (ImageButton) activity.findViewById(id);
    }

    public static TextView getTextViewById(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    public static TextView getTextViewById(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    public static LinearLayout getLinearLayoutById(View parent, int id) {
        return (LinearLayout) parent.findViewById(id);
    }
}
