// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served.
// Written from the app's calls: a menu view lying behind the content view; showing the menu moves
// the content aside (instantly, so the state is known at once), a swipe can drag it when the touch
// mode allows, and the open and close listeners are told. There is no secondary (right) menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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

    /** LEFT puts the menu at the left edge, RIGHT at the right edge; LEFT_RIGHT acts as LEFT. */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /** The part of the content left visible while the menu shows, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /** How much the menu darkens while the content covers it during a drag (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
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

    private int sign() {
        return mode == RIGHT ? -1 : 1;
    }

    private void setShowing(boolean show) {
        boolean changed = show != menuShowing;
        menuShowing = show;
        applyTranslation(show ? sign() * menuWidth() : 0);
        if (changed) {
            if (show && openListener != null) {
                openListener.onOpen();
            } else if (!show && closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    private void applyTranslation(float tx) {
        above.setTranslationX(tx);
        float open = menuWidth() == 0 ? 0 : Math.abs(tx) / menuWidth();
        behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(1f - fadeDegree * (1f - open));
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
        int w = r - l, h = b - t;
        above.layout(0, 0, w, h);
        int left = mode == RIGHT ? behindOffset : 0;
        behind.layout(left, 0, left + behind.getMeasuredWidth(), h);
        applyTranslation(menuShowing ? sign() * menuWidth() : 0);
    }

    /** True where a touch lands on the part of the content still visible beside the open menu. */
    private boolean onVisibleContent(float x) {
        return mode == RIGHT ? x < behindOffset : x > menuWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = above.getTranslationX();
                dragging = false;
                // A touch on the content beside the open menu belongs to the menu: it closes it.
                return menuShowing && onVisibleContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canDrag(dx)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean canDrag(float dx) {
        if (menuShowing) {
            return dx * sign() < 0;
        }
        if (touchMode == TOUCHMODE_NONE || dx * sign() <= 0) {
            return false;
        }
        float margin = getWidth() / 10f;
        return touchMode == TOUCHMODE_FULLSCREEN || (mode == RIGHT ? downX > getWidth() - margin : downX < margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return menuShowing && onVisibleContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && canDrag(dx)) {
                    dragging = true;
                }
                if (dragging) {
                    float tx = startTranslation + dx;
                    tx = sign() > 0 ? Math.max(0, Math.min(menuWidth(), tx)) : Math.min(0, Math.max(-menuWidth(), tx));
                    applyTranslation(tx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setShowing(Math.abs(above.getTranslationX()) > menuWidth() / 2f);
                } else if (menuShowing) {
                    showContent();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                applyTranslation(menuShowing ? sign() * menuWidth() : 0);
                return true;
            default:
                return true;
        }
    }
}
