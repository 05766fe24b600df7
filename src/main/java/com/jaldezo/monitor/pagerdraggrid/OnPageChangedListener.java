package com.jaldezo.monitor.pagerdraggrid;

/**
 * Told when the grid shows another page, and when the number of pages changes after the adapter's
 * data changed.
 */
public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid sender, int newPageNumber);

	void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize);
}
