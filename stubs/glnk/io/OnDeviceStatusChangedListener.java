/* Stand-in for the glnk P2P SDK's device status listener: GlnkClient reports each added device's status through it. */
package glnk.io;

public interface OnDeviceStatusChangedListener {
    void onChanged(String gid, int status);

    void onPushSvrInfo(String gid, String pushSvrIp, int pushSvrPort);
}
