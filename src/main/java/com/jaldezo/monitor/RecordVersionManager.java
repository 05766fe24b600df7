package com.jaldezo.monitor;

/**
 * The playback protocol version in use: 0 the old file-based search and seek, 1 the time-based
 * one. Set from the app's configuration at start and from what a device reports.
 */
public class RecordVersionManager {

    private static final RecordVersionManager INSTANCE = new RecordVersionManager();

    private volatile int versionType = 0;

    public static RecordVersionManager getInstance() {
        return INSTANCE;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
}
