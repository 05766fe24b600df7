package com.jaldezo.monitor.pagerdraggrid;

import android.view.View;

/**
 * The data behind a PagedDragDropGrid: pages of rowCount x columnCount items, each shown by the
 * view the adapter builds, and the changes a drag and drop asks for.
 */
public interface PagedDragDropGridAdapter {
	int pageCount();

	/** The view of one item, laid out in the page's rows with LinearLayout parameters. */
	View view(int page, int index);

	int rowCount();

	int columnCount();

	int itemCountInPage(int page);

	void printLayout();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	/** Where the delete zone shows while an item is dragged: 1 at the top, 2 at the bottom. */
	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	/** The width of a page in pixels, or 0 for the grid's own width. */
	int getPageWidth(int page);

	Object getItemAt(int page, int index);

	boolean disableZoomAnimationsOnChangePage();
}
