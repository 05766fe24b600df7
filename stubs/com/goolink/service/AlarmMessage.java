/* Stand-in for the goolink push SDK's alarm message: what LTPushSevices puts into its alarm broadcast, read back with getAlarmMessage. */
package com.goolink.service;

import android.content.Intent;

import com.goolink.LTPushSevices;

public class AlarmMessage {
    static final String GID = "gid", NAME = "devname", CHANNEL = "channel", TIME = "time", INFO = "info", TYPE = "type";
    private String gid, deviceName, channelId, alarmTime, alarminfo, typeName;

    public static Intent toIntent(String gid, String deviceName, int channel, String time, String info, String type) {
        return new Intent(LTPushSevices.ACTION_ALARM).putExtra(GID, gid).putExtra(NAME, deviceName)
                .putExtra(CHANNEL, String.valueOf(channel)).putExtra(TIME, time).putExtra(INFO, info).putExtra(TYPE, type);
    }

    /** The alarm an alarm broadcast carries, or null for any other intent. */
    public static AlarmMessage getAlarmMessage(Intent intent) {
        if (intent == null || !LTPushSevices.ACTION_ALARM.equals(intent.getAction()) || intent.getStringExtra(GID) == null) {
            return null;
        }
        AlarmMessage m = new AlarmMessage();
        m.gid = intent.getStringExtra(GID);
        m.deviceName = intent.getStringExtra(NAME);
        m.channelId = intent.getStringExtra(CHANNEL);
        m.alarmTime = intent.getStringExtra(TIME);
        m.alarminfo = intent.getStringExtra(INFO);
        m.typeName = intent.getStringExtra(TYPE);
        return m;
    }

    public String getGid() { return gid; }

    public String getDeviceName() { return deviceName; }

    public String getChannelId() { return channelId; }

    public String getAlarmTime() { return alarmTime; }

    public String getAlarminfo() { return alarminfo; }

    public String getTypeName() { return typeName; }
}
