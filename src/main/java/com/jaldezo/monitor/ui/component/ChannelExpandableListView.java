/*
 * Pull-to-refresh is built from a header TextView whose height follows the finger. The state is
 * the header height, the refreshing flag and lastY. onTouchEvent grows or shrinks the header while
 * the list is at its top, and on release either starts a refresh or collapses the header. The
 * caller must call onRefreshComplete after onRefresh, because pulls are ignored while refreshing
 * is true.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;

/**
 * An ExpandableListView with pull-to-refresh: pulled down from the top, its first header grows and
 * says whether letting go will refresh; let go far enough, it stays open saying "refreshing" and
 * the listener's onRefresh runs until onRefreshComplete. The header takes flat position 0.
 */
public class ChannelExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Two pixels of finger travel add one pixel of header height.
	 */
	private static final float PULL_RATIO = 2f;
	private final TextView header;
	/**
	 * Fifty-six dp in pixels, the height the header must reach for a release to refresh; at
	 * density 2.0 this is 112 px.
	 */
	private final int threshold;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/**
	 * -1 means no known finger position, so the first move measures from itself and gives dy 0.
	 */
	private float lastY = -1;

	public ChannelExpandableListView(Context context) {
		this(context, null);
	}

	public ChannelExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (56 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Height 0 keeps the header invisible until pulled; AbsListView.LayoutParams is used
		// because the header becomes a list child.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header is added as not selectable.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Pushing up past closed is clamped to 0; the label is still picked from the unclamped
		// height.
		header.getLayoutParams().height = Math.max(0, height);
		header.setText(refreshing ? R.string.widget_refreshing
				: height >= threshold ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// This runs only at the top of the list. An open header follows moves both ways,
				// so pushing up shrinks it, while a closed one opens only on a downward pull.
				// Example: dy 30 adds 15 px of height.
				if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
					setHeaderHeight((int) (headerHeight() + dy / PULL_RATIO));
					// Keeps flat position 0, the header, at the top so the pull resizes the header
					// instead of scrolling the rows.
					setSelection(0);
					// Consumes the move so super does not also scroll.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (!refreshing && headerHeight() > 0) {
					// With threshold 112: a release at 120 px snaps the header to 112 and calls
					// onRefresh; a release at 100 px collapses it. Without a listener the header
					// always collapses.
					if (headerHeight() >= threshold && refreshListener != null) {
						refreshing = true;
						setHeaderHeight(threshold);
						refreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		// Down, up and unconsumed moves still reach the list, so scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
