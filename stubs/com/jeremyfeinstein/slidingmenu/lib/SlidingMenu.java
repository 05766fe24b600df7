// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served.
// Written from the app's calls: a menu view lying behind the content view at the left edge;
// showing the menu moves the content aside (instantly, so the state is known at once), a tap on
// the content beside the open menu closes it, and the open and close listeners are told. Swiping
// does not open it (the app sets TOUCHMODE_NONE), and there is no secondary (right) menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT exists here. */
    public void setMode(int mode) {
    }

    /** The part of the content left visible while the menu shows, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How much the menu darkens while the content covers it (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Only TOUCHMODE_NONE exists here: a swipe never opens the menu. */
    public void setTouchModeAbove(int mode) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** This stand-in has no secondary menu, so it never shows. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    /** No secondary menu exists in this stand-in: nothing to show. */
    public void showSecondaryMenu() {
    }

    public void showContent() {
        setShowing(false);
    }

    public void toggle() {
        setShowing(!menuShowing);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void setShowing(boolean show) {
        boolean changed = show != menuShowing;
        menuShowing = show;
        applyTranslation();
        if (changed) {
            if (show && openListener != null) {
                openListener.onOpen();
            } else if (!show && closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    private void applyTranslation() {
        above.setTranslationX(menuShowing ? menuWidth() : 0);
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        behind.setAlpha(menuShowing ? 1f : 1f - fadeDegree);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        above.layout(0, 0, r - l, b - t);
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        applyTranslation();
    }

    /** A touch on the content beside the open menu belongs to the menu: it closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuShowing && ev.getX() > menuWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuShowing) {
            showContent();
        }
        return menuShowing;
    }
}
