package com.jaldezo.monitor.util;

import java.util.Calendar;

/**
 * Start (00:00:00.000) of a day, week or month; offset counts periods from the current one, so 0
 * is today / this week / this month and -1 the one before.
 */
public class PickTimeUtil {

    private static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar getDayStart(int offset) {
        Calendar c = midnight();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** The week starts on the locale's first day of the week. */
    public static Calendar getWeekStart(int offset) {
        Calendar c = midnight();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        c.add(Calendar.WEEK_OF_YEAR, offset);
        return c;
    }

    public static Calendar getMonthStart(int offset) {
        Calendar c = midnight();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return c;
    }
}
