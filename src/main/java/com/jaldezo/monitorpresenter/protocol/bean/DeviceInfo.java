package com.jaldezo.monitorpresenter.protocol.bean;

/**
 * The device a protocol request goes to: its GID, login account and password, and the channel
 * (0-based) a channel command is about, and the device's did as the cloud list keeps it.
 */
public class DeviceInfo {
    public String devGid;
    public String devAccount;
    public String devPassword;
    public int devChannel;
    public String did;
}
