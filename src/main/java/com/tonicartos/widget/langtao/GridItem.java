package com.tonicartos.widget.langtao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One picture or video in the media folder: its path, when it was saved, the year-month it is
 * grouped under ("yyyy-MM"), the number of that group's header, and whether it is selected in edit
 * mode. Serializable, so a list of them goes into an Intent.
 */
public class GridItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private final long date;
	private final String time;
	private int section;
	private boolean select;

	public GridItem(String path, long date) {
		this.path = path;
		this.date = date;
		this.time = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(date));
	}

	public String getPath() {
		return path;
	}

	public long getDate() {
		return date;
	}

	/** The year-month, e.g. "2024-05". */
	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
