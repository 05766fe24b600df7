// Stand-in for the waterfall library's XListView (com.cmcc.lib.ui.waterfall, not served). Kept
// small: a one-column list with a pull-down header that refreshes and a footer that loads more,
// by a pull up at the end of the list or a tap on it.
package com.cmcc.lib.ui.waterfall.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView;

public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private Handler footHandler;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private String refreshTime;
    private float lastY = -1;
    private float pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(threshold * 2 / 3);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore(true);
            }
        });
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /** The footer shows, and can load more, only when this is enabled. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText(enable ? "Load more" : "");
    }

    /** A tap on the footer sends an empty message to this handler instead of calling onLoadMore. */
    public void setFootViewRefreshDate(Handler handler) {
        footHandler = handler;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeader(headerHeight());
    }

    /** Shows the header in its refreshing state; the caller starts the load itself. */
    public void startRefresh() {
        refreshing = true;
        updateHeader(threshold);
    }

    public void stopRefresh() {
        refreshing = false;
        updateHeader(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        setPullLoadEnable(pullLoadEnable);
    }

    private void startLoadMore(boolean tapped) {
        if (!pullLoadEnable || loadingMore) {
            return;
        }
        loadingMore = true;
        footer.setText("Loading...");
        if (tapped && footHandler != null) {
            footHandler.sendEmptyMessage(0);
        } else if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return header.getLayoutParams().height;
    }

    private void updateHeader(int height) {
        header.getLayoutParams().height = Math.max(0, height);
        String hint = refreshing ? "Loading..." : height >= threshold ? "Release to refresh" : "Pull down to refresh";
        header.setText(refreshTime == null ? hint : hint + "\n" + refreshTime);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                    updateHeader((int) (headerHeight() + dy / PULL_RATIO));
                    setSelection(0);
                    return true;
                }
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    pullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    if (headerHeight() >= threshold) {
                        refreshing = true;
                        updateHeader(threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        updateHeader(0);
                    }
                } else if (pullUp > threshold) {
                    startLoadMore(false);
                }
                pullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
