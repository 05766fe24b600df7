package com.jaldezo.monitor.ui.component;

import java.util.Calendar;

/**
 * Told the date and hour a MyDatePicker shows each time one of its wheels stops.
 */
public interface OnCalendarChangedListener {
	void onChanged(Calendar date);
}
