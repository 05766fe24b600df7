package com.jaldezo.monitor.entity;

/**
 * One recording a device reported in a playback search: its file name (null for the time-based
 * protocol), record type and start/end times in epoch milliseconds. Sorted by start time.
 */
public class RemoteFile implements Comparable<RemoteFile> {

    private final String fileName;
    private final int recordType;
    private final long startMills;
    private final long endMills;

    public RemoteFile(String fileName, int recordType, long startMills, long endMills) {
        this.fileName = fileName;
        this.recordType = recordType;
        this.startMills = startMills;
        this.endMills = endMills;
    }

    public String getFileName() {
        return fileName;
    }

    public long getStartMills() {
        return startMills;
    }

    public long getEndMills() {
        return endMills;
    }

    @Override
    public int compareTo(RemoteFile other) {
        return Long.compare(startMills, other.startMills);
    }
}
