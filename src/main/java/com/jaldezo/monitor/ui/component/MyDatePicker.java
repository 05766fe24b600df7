/*
 * One Calendar is the state shared by the wheels and the listener. show() writes it onto the
 * wheels, rebuilding the year range and the number of days. readWheels() reads the wheel indices
 * back into it, calls show() to bring the wheels in line, and hands the listener a clone. Any
 * wheel stopping triggers readWheels, which rereads all four wheels.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.monitor.ui.component.wheel.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Four wheels (year, month, day, hour) on a panel at the bottom of the given layout. Each time a
 * wheel stops, the listener gets the date and hour shown, minutes and seconds zero. The day wheel
 * follows the length of the chosen month.
 */
public class MyDatePicker {
	/**
	 * The year wheel starts this many years before the earlier of the shown year and the current
	 * year.
	 */
	private static final int YEARS_BACK = 10;
	private final Calendar calendar = Calendar.getInstance();
	private final OnCalendarChangedListener listener;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	/**
	 * The year at index 0 of the year wheel, set in show; readWheels adds the selected index to
	 * it, so it must match the year data currently on the wheel.
	 */
	private int firstYear;

	public MyDatePicker(Context context, RelativeLayout parent, OnCalendarChangedListener listener) {
		this.listener = listener;
		LinearLayout panel = new LinearLayout(context);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundColor(Color.WHITE);
		// The panel keeps its touches, so only a touch beside it reaches the parent.
		panel.setClickable(true);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		// The labels after the wheels make the row read as year-month-day hour:00.
		yearPicker = addWheel(panel, context, "-");
		monthPicker = addWheel(panel, context, "-");
		dayPicker = addWheel(panel, context, " ");
		hourPicker = addWheel(panel, context, ":00");
		// Fixed lists: the month index equals Calendar.MONTH (0-based), and the hour index equals
		// HOUR_OF_DAY.
		monthPicker.setData(range(1, 12));
		hourPicker.setData(range(0, 23));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(panel, params);
		// Minutes and smaller fields are zeroed here and never touched by readWheels, so the
		// listener always gets whole hours.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		show();
	}

	private NumberPicker addWheel(LinearLayout panel, Context context, String suffix) {
		NumberPicker picker = new NumberPicker(context);
		picker.setOnSelectListener(new NumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				readWheels();
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		// Width 0 with weight 1 shares the width equally among the wheels; the labels take only
		// their own width.
		panel.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView label = new TextView(context);
		label.setText(suffix);
		label.setTextColor(Color.DKGRAY);
		panel.addView(label);
		return picker;
	}

	private static List<String> range(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			// Zero-padded to two digits with Locale.US digits, so range(1, 3) gives "01", "02",
			// "03".
			list.add(String.format(Locale.US, "%02d", i));
		}
		return list;
	}

	/** Shows this date and hour on the wheels; the listener is not told. */
	public void setCalendar(Calendar date) {
		// Only the instant is copied; the caller's Calendar is not kept or changed.
		calendar.setTimeInMillis(date.getTimeInMillis());
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		show();
	}

	private void show() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int year = calendar.get(Calendar.YEAR);
		// If the current year is T and the calendar shows T+2, the wheel runs from T-10 to T+2 and
		// firstYear is T-10.
		firstYear = Math.min(year, thisYear) - YEARS_BACK;
		yearPicker.setData(range(firstYear, Math.max(year, thisYear)));
		yearPicker.setDefault(year - firstYear);
		monthPicker.setDefault(calendar.get(Calendar.MONTH));
		// The day list is rebuilt for the shown month; setData clamps the old selection before
		// setDefault picks the day.
		dayPicker.setData(range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		dayPicker.setDefault(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hourPicker.setDefault(calendar.get(Calendar.HOUR_OF_DAY));
	}

	private void readWheels() {
		// Day 1 is set before year and month so that a large day cannot spill into the following
		// month. Example: day 31 with the month wheel on April would roll over otherwise; here it
		// is clamped to 30.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, firstYear + yearPicker.getSelectedIndex());
		calendar.set(Calendar.MONTH, monthPicker.getSelectedIndex());
		int day = Math.min(dayPicker.getSelectedIndex() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getSelectedIndex());
		// Calling show again rebuilds the day wheel for the new month length and re-centres the
		// year range.
		show();
		if (listener != null) {
			// The listener gets a clone, so keeping or changing it does not affect this picker.
			listener.onChanged((Calendar) calendar.clone());
		}
	}
}
