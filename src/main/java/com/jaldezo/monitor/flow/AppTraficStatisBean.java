package com.jaldezo.monitor.flow;

/**
 * One row of FlowCountService's traffic table (AutoSaveDBHelper keeps one column per field): a
 * package's traffic on one day (date yyyyMMdd, dateMs when the row was started).
 */
public class AppTraficStatisBean {
    public String pkgName;
    public int uid;
    public String date;
    public long dateMs;
    /** The uid's cumulative byte counter at the last sample. */
    public long totalBytes;
    /** Bytes counted for the day, and the part of them counted on mobile data. */
    public long transmitBytes;
    public long mobileTransmitBytes;
    /** Seconds with traffic, in 5 s sampling steps. */
    public int totalTime;
}
