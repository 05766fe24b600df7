/*
 * Lays out the adapter's pages side by side as LinearLayout children, each a vertical stack of
 * rows, and moves between pages by scrolling this view horizontally. notifyDataSetChanged rebuilds
 * the pages and item views and binds each item's tap and long press. onMeasure, onLayout and
 * pageLeft place the pages by their widths, and every page move ends in scrollTo(pageLeft(page)).
 * The touch methods share downX/downY, swiping and dragView: a long press sets dragView, later
 * moves translate that view, and the up event calls drop, which asks the adapter to delete or swap
 * and then rebuilds everything.
 */
package com.jaldezo.monitor.pagerdraggrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged grid of item views (the play windows). Each page shows the adapter's items in rows of
 * columnCount, side by side pages are switched by a horizontal swipe, a tap selects an item (the
 * flat index page * pageSize + index) and goes to the click listener, and a long press drags an
 * item: dropped on another item of the page the two swap, dropped on the delete zone it is
 * deleted.
 */
public class PagedDragDropGrid extends ViewGroup {
	private PagedDragDropGridAdapter adapter;
	private OnClickListener clickListener;
	private OnPageChangedListener pageChangedListener;
	/**
	 * One list per page, holding the item views in index order. Its outer index matches the page's
	 * child index, which getView and drop rely on.
	 */
	private final List<List<View>> itemViews = new ArrayList<List<View>>();
	private int currentPage = 0;
	/**
	 * The flat index of the last tapped item, page * pageSize + index. With 2 rows of 2 columns,
	 * item 2 of page 1 is 6.
	 */
	private int selectIndex = 0;
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;
	private View dragView;
	/**
	 * These are meaningful only while dragView is non-null.
	 */
	private int dragPage, dragIndex;
	private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagedDragDropGrid(Context context) {
		this(context, null);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A finger movement must exceed this many pixels before it counts as a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		zonePaint.setTextAlign(Paint.Align.CENTER);
		zonePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/** Receives a tap on an item view, with that view; the selection is already updated. */
	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public int currentPage() {
		return currentPage;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	public View getView(int page, int index) {
		return itemViews.get(page).get(index);
	}

	/** Shows the page again without telling the listener, kept within the adapter's pages. */
	public void restoreCurrentPage(int page) {
		currentPage = clampPage(page);
		scrollTo(pageLeft(currentPage), 0);
	}

	/** Shows the page, telling the listener when it differs from the current one. */
	public void scrollToPage(int page) {
		int old = currentPage;
		restoreCurrentPage(page);
		if (old != currentPage && pageChangedListener != null) {
			pageChangedListener.onPageChanged(this, currentPage);
		}
	}

	private int clampPage(int page) {
		int count = adapter == null ? 0 : adapter.pageCount();
		// With count 3, page 5 becomes 2 and page -1 becomes 0. With no pages, min gives -1 and
		// max lifts it to 0.
		return Math.max(0, Math.min(page, count - 1));
	}

	/** Rebuilds every page from the adapter; the adapter may hand back views it showed before. */
	public void notifyDataSetChanged() {
		int oldCount = itemViews.size();
		// Removing the pages does not detach item views from their old rows, which is why reused
		// views are checked for a parent below.
		removeAllViews();
		itemViews.clear();
		if (adapter == null) {
			return;
		}
		// At least one column, so the modulo below never divides by zero.
		int columns = Math.max(1, adapter.columnCount());
		// The page size comes from rows times columns, not from the items present. A part-filled
		// page still advances flat indexes by a full page.
		int pageSize = adapter.rowCount() * columns;
		for (int p = 0; p < adapter.pageCount(); p++) {
			LinearLayout pageView = new LinearLayout(getContext());
			pageView.setOrientation(LinearLayout.VERTICAL);
			pageView.setGravity(Gravity.CENTER_HORIZONTAL);
			pageView.setClipChildren(false);
			addView(pageView);
			List<View> views = new ArrayList<View>();
			itemViews.add(views);
			LinearLayout row = null;
			for (int i = 0; i < adapter.itemCountInPage(p); i++) {
				// A new row starts every columns items. With 2 columns, items 0 to 4 form rows
				// [0,1], [2,3] and [4].
				if (i % columns == 0) {
					row = new LinearLayout(getContext());
					row.setGravity(Gravity.CENTER_HORIZONTAL);
					row.setClipChildren(false);
					pageView.addView(row);
				}
				View item = adapter.view(p, i);
				// A view handed back from an earlier build is still inside its old row, and a view
				// can have only one parent.
				if (item.getParent() != null) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				// This clears the offset and fading a drag left on a reused view.
				item.setTranslationX(0);
				item.setTranslationY(0);
				item.setAlpha(1f);
				bindItem(item, p, i, p * pageSize + i);
				row.addView(item);
				views.add(item);
			}
		}
		// Re-clamping is needed because the page count may have shrunk, for example after deleting
		// the only item of the last page.
		currentPage = clampPage(currentPage);
		scrollTo(pageLeft(currentPage), 0);
		// The listener hears about this only when the page count differs from the count before the
		// rebuild.
		if (oldCount != itemViews.size() && pageChangedListener != null) {
			pageChangedListener.onPageSizeChanged(this, itemViews.size());
		}
		requestLayout();
	}

	private void bindItem(final View item, final int page, final int index, final int flatIndex) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is set before the listener runs, so getSelectIndex already returns
				// the tapped item.
				selectIndex = flatIndex;
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		item.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so no tap follows. invalidate makes
				// dispatchDraw show the delete zone.
				dragView = v;
				dragPage = page;
				dragIndex = index;
				v.setAlpha(0.6f);
				invalidate();
				return true;
			}
		});
	}

	private int pageWidth(int page) {
		int w = adapter == null ? 0 : adapter.getPageWidth(page);
		// Zero or a negative width from the adapter falls back to the grid's measured width.
		return w > 0 ? w : getMeasuredWidth();
	}

	private int pageLeft(int page) {
		int left = 0;
		for (int p = 0; p < page; p++) {
			// With every page at the grid width of 720, page 2 starts at 1440.
			left += pageWidth(p);
		}
		return left;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// The size is set early so that pageWidth's fallback to getMeasuredWidth sees the new
		// width while the pages are measured.
		setMeasuredDimension(w, h);
		int maxHeight = 0;
		for (int p = 0; p < getChildCount(); p++) {
			// Each page gets exactly its page width. An exact height is passed through, and
			// otherwise the page is unbounded and the grid takes the tallest page.
			getChildAt(p).measure(MeasureSpec.makeMeasureSpec(pageWidth(p), MeasureSpec.EXACTLY),
					exactHeight ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxHeight = Math.max(maxHeight, getChildAt(p).getMeasuredHeight());
		}
		setMeasuredDimension(w, exactHeight ? h : resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int p = 0; p < getChildCount(); p++) {
			View page = getChildAt(p);
			page.layout(left, 0, left + page.getMeasuredWidth(), page.getMeasuredHeight());
			left += page.getMeasuredWidth();
		}
		// Scrolling again after layout keeps the current page in view when page widths change.
		scrollTo(pageLeft(currentPage), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragView != null) {
					// Once a drag has started, moves are taken from the item view so this view's
					// onTouchEvent can move the dragged item.
					return true;
				}
				float dx = ev.getX() - downX;
				// A swipe needs horizontal travel beyond the slop and larger than the vertical
				// travel. For example, dx 30 and dy 10 with a slop of 16 is a swipe.
				swiping = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
				return swiping;
			default:
				// Up and cancel are intercepted only during a drag, so that drop or the cancel
				// cleanup runs here.
				return dragView != null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dx is measured from the down point stored in onInterceptTouchEvent.
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragView != null) {
					// The dragged view is offset by the finger's travel since the down event, so
					// it follows the finger.
					dragView.setTranslationX(dx);
					dragView.setTranslationY(ev.getY() - downY);
					invalidate();
				} else if (swiping || Math.abs(dx) > touchSlop) {
					swiping = true;
					// The pages follow the finger: the scroll position is the page's left edge
					// minus dx.
					scrollTo(pageLeft(currentPage) - (int) dx, 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragView != null) {
					drop(ev.getX(), ev.getY());
				} else if (swiping) {
					int w = getWidth();
					// scrollToPage also settles the pages when the swipe was too short to turn one.
					scrollToPage(dx < -w / 4f ? currentPage + 1 : dx > w / 4f ? currentPage - 1 : currentPage);
				}
				swiping = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragView != null) {
					// A cancelled drag is undone by the rebuild, which restores the view's offset
					// and alpha.
					dragView = null;
					notifyDataSetChanged();
				}
				swiping = false;
				scrollTo(pageLeft(currentPage), 0);
				return true;
			default:
				return true;
		}
	}

	private int zoneHeight() {
		// The zone is one eighth of the grid's height, for example 100 px of 800.
		return getHeight() / 8;
	}

	private boolean inDeleteZone(float y) {
		if (!adapter.showRemoveDropZone()) {
			return false;
		}
		// Location 1 means the top band, and any other value means the bottom band.
		return adapter.deleteDropZoneLocation() == 1 ? y < zoneHeight() : y > getHeight() - zoneHeight();
	}

	/** The drop point is in this view's coordinates. */
	private void drop(float x, float y) {
		dragView = null;
		if (inDeleteZone(y)) {
			adapter.deleteItem(dragPage, dragIndex);
		} else {
			List<View> views = itemViews.get(dragPage);
			for (int i = 0; i < views.size(); i++) {
				View target = views.get(i);
				View row = (View) target.getParent();
				View page = (View) row.getParent();
				// The position uses layout offsets, which exclude translation, so the dragged
				// item's own slot would match. That is why its index is skipped. Only x needs the
				// scroll, because the grid scrolls only horizontally.
				float left = page.getLeft() - getScrollX() + row.getLeft() + target.getLeft();
				float top = page.getTop() + row.getTop() + target.getTop();
				// Only items on the dragged item's page are targets. A drop elsewhere changes
				// nothing but still rebuilds the grid.
				if (i != dragIndex && x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight()) {
					adapter.swapItems(dragPage, dragIndex, i);
					break;
				}
			}
		}
		adapter.printLayout();
		// The rebuild shows the adapter's change and resets the dragged view's offset and alpha.
		notifyDataSetChanged();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragView != null && adapter.showRemoveDropZone()) {
			int top = adapter.deleteDropZoneLocation() == 1 ? 0 : getHeight() - zoneHeight();
			zonePaint.setColor(0xB0D32F2F);
			// The band is shifted by getScrollX so it covers the visible page, and it is drawn
			// after the children so it sits over them.
			canvas.drawRect(getScrollX(), top, getScrollX() + getWidth(), top + zoneHeight(), zonePaint);
			zonePaint.setColor(0xFFFFFFFF);
			// Lowering the baseline by a third of the text size roughly centres the X in the band.
			canvas.drawText("X", getScrollX() + getWidth() / 2f, top + zoneHeight() / 2f + zonePaint.getTextSize() / 3, zonePaint);
		}
	}
}
