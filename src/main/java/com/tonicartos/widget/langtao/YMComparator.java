package com.tonicartos.widget.langtao;

import java.util.Comparator;

/**
 * Orders items by year-month, oldest first, and within a month by the time they were saved.
 */
public class YMComparator implements Comparator<GridItem> {
	@Override
	public int compare(GridItem a, GridItem b) {
		int byMonth = a.getTime().compareTo(b.getTime());
		if (byMonth != 0) {
			return byMonth;
		}
		return a.getDate() < b.getDate() ? -1 : (a.getDate() == b.getDate() ? 0 : 1);
	}
}
