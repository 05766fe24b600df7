package common.device;

/**
 * One device of the local (not cloud) device list, as EyeDeviceManager keeps it in memory and
 * SqlHelper stores it. A GID device is reached by its UID, an IP device by host and port.
 */
public class EyeDeviceInfo {

    private String deviceName;
    private String user = "";
    private String password = "";
    private String host = "";
    private int port;
    /** -1 until a connection result is known. */
    private int status = -1;
    private byte chanTotal;
    private int alarmOpen;
    private int alarmCount;
    private String deviceInfo = "";
    private int veri;
    private int version;
    private String UID = "";
    private String server = "";
    private int serverIndex;
    private String did = "";

    /**
     * The name is the device's key in the list and the store, so it must not be null or empty.
     */
    public EyeDeviceInfo(String deviceName) {
        if (deviceName == null || deviceName.length() == 0) {
            throw new IllegalArgumentException("device name is empty");
        }
        this.deviceName = deviceName;
    }

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public void setStatus(int status) { this.status = status; }
    public byte getChanTotal() { return chanTotal; }
    public void setChanTotal(byte chanTotal) { this.chanTotal = chanTotal; }
    public int getAlarmOpen() { return alarmOpen; }
    public void setAlarmOpen(int alarmOpen) { this.alarmOpen = alarmOpen; }
    public int getAlarmCount() { return alarmCount; }
    public void setAlarmCount(int alarmCount) { this.alarmCount = alarmCount; }
    public String getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
    public int getVeri() { return veri; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getUID() { return UID; }
    public void setUID(String UID) { this.UID = UID; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public void setServerIndex(int serverIndex) { this.serverIndex = serverIndex; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }

    @Override
    public String toString() {
        return "EyeDeviceInfo{" + deviceName + ", uid=" + UID + ", host=" + host + ":" + port
                + ", user=" + user + ", chanTotal=" + chanTotal + ", alarmOpen=" + alarmOpen
                + ", server=" + server + "(" + serverIndex + "), status=" + status + "}";
    }
}
