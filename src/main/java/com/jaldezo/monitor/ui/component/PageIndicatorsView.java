/*
 * Shows the position within a set of pages as a horizontal row: one dot image per page when there
 * are fewer than five pages, otherwise a single "n/total" label. setPageInfo clears and rebuilds
 * the children from the stored pair, and setTextColor only stores a colour for the next rebuild to
 * use.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.gooclient.R;

public class PageIndicatorsView extends LinearLayout {
    public PageIndicatorsView(Context context) {
        super(context);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int remCurrent = 0;
    private int remAll = 0;
    private int textColor = Color.WHITE;

    public void setPageInfo(int current, int all) {
        // Children are rebuilt only when the pair changes; the starting total 0 is never asked
        // for, so the first call always builds.
        if (remCurrent == current && remAll == all) {
            return;
        }
        remCurrent = current;
        remAll = all;
        this.removeAllViews();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each page gets its own dot, so current 1 of 3 gives dark, bright, dark.
        if (all < 5) {
            for (int i = 0; i < all; i++) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(lp);
                image.setPadding(dip2px(2), 0, dip2px(2), 0);
                if (current == i) {
                    image.setImageResource(R.drawable.liveview_skate_bright);
                } else {
                    image.setImageResource(R.drawable.liveview_skate_dark);
                }
                addView(image, i);
            }
        } else {
            TextView msg = new TextView(getContext());
            msg.setLayoutParams(lp);
            // White is the default and so stands for "no colour set"; asking for white therefore
            // gives translucent black.
            if (textColor != Color.WHITE) {
                msg.setTextColor(this.textColor);
            } else {
                msg.setTextColor(0xBB000000);
            }
            msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // The label is one-based, so current 5 of 9 reads 6/9.
            msg.setText((current + 1) + "/" + all);
            addView(msg, 0);
        }
    }

    /**
     * Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5, cast to 6.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does not redraw; the colour applies only when setPageInfo next rebuilds with a changed pair.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
