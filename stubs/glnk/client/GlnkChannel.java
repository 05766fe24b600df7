/*
 * Stand-in for the glnk P2P SDK's channel to one camera: setMetaData + start() connect to and
 * authorise against the simulated camera (SimCamera); commands are answered by that camera as
 * onIOCtrl(type + 1, answer); recording searches answer the camera's recordings in the asked span.
 * Every callback is posted to the main thread.
 */
package glnk.client;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlnkChannel {
    private final DataSourceListener2 listener;
    private String gid, user, pwd;
    private int channel;
    private volatile int session;
    private volatile SimCamera camera; // set once authorised

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(String gid, String user, String pwd, int channel, int dataType, int streamType) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        this.channel = channel;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int dataType, int streamType) {
        setMetaData(SimCamera.text(gid, 0, gid.length), SimCamera.text(user, 0, user.length),
                SimCamera.text(pwd, 0, pwd.length), channel, dataType, streamType);
    }

    /** A camera reached by address is the simulated camera whose id is "ip:port". */
    public void setMetaData2(String ip, int port, String user, String pwd, int channel, int dataType, int streamType) {
        setMetaData(ip + ":" + port, user, pwd, channel, dataType, streamType);
    }

    public void setModeChangeable(boolean changeable) {
    }

    public void setReconnectable(boolean reconnectable) {
    }

    public String getGid() {
        return gid;
    }

    public int getChannel() {
        return channel;
    }

    /** Connects; 0 when the connection was started, -1 without meta data. */
    public int start() {
        if (gid == null) return -1;
        final int s = ++session;
        camera = null;
        post(s, listener::onConnecting);
        final SimCamera cam = SimCamera.get(gid);
        if (cam == null || !cam.online()) {
            post(s, () -> listener.onDisconnected(cam == null ? -10 : -2));
            return 0;
        }
        post(s, () -> listener.onConnected(1, "127.0.0.1", 0));
        post(s, () -> {
            int r = cam.online() ? cam.authorize(user, pwd) : 2;
            if (r == 1) camera = cam;
            listener.onAuthorized(r);
        });
        return 0;
    }

    public void stop() {
        session++;
        camera = null;
    }

    public void release() {
        stop();
    }

    public int keepliveReq() {
        return camera != null ? 0 : -1;
    }

    private void post(final int s, final Runnable r) {
        GlnkClient.post(() -> {
            if (s == session) r.run();
        });
    }

    /** The camera's answer arrives as onIOCtrl(type + 1, answer); a command it does not know gets none. */
    public int sendData(final int type, byte[] data) {
        SimCamera cam = camera;
        if (cam == null) return -1;
        final byte[] reply = cam.answer(type, data);
        if (reply != null) post(session, () -> listener.onIOCtrl(type + 1, reply));
        return 0;
    }

    public int sendManuData(byte[] data) {
        SimCamera cam = camera;
        if (cam == null) return -1;
        final byte[] reply = cam.answerManu(data);
        post(session, () -> listener.onIOCtrlByManu(reply));
        return 0;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        SimCamera cam = camera;
        if (cam != null) {
            info.put("gid", cam.id);
            info.put("channelNum", cam.channels);
        }
        return info;
    }

    public int sendPTZCmd(int cmd, int arg) {
        SimCamera cam = camera;
        if (cam == null) return -1;
        cam.ptz.add(new int[]{channel, cmd, arg});
        return 0;
    }

    public int getPlayBackVersion() {
        final SimCamera cam = camera;
        if (cam == null) return -1;
        post(session, () -> listener.onDevRecVersion(cam.recordVersion, 0));
        return 0;
    }

    public int searchRemoteFile(int channelMask, int recordType, int y1, int mo1, int d1, int h1, int mi1, int s1,
                                int y2, int mo2, int d2, int h2, int mi2, int s2) {
        return search(false, channelMask, time(y1, mo1, d1, h1, mi1, s1), time(y2, mo2, d2, h2, mi2, s2));
    }

    public int searchRemoteFile2(int channelMask, int recordType, int y1, int mo1, int d1, int h1, int mi1, int s1,
                                 int y2, int mo2, int d2, int h2, int mi2, int s2) {
        return search(true, channelMask, time(y1, mo1, d1, h1, mi1, s1), time(y2, mo2, d2, h2, mi2, s2));
    }

    private int search(final boolean v2, int channelMask, long from, long to) {
        SimCamera cam = camera;
        if (cam == null) return -1;
        final List<SimCamera.Recording> found = cam.find(channelMask, from, to);
        post(session, () -> {
            for (SimCamera.Recording r : found) {
                int[] a = fields(r.startMs()), b = fields(r.endMs());
                if (v2) {
                    listener.onRemoteFileSearchItem2(1, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0], b[1], b[2], b[3], b[4], b[5], 0);
                } else {
                    listener.onRemoteFileSearchItem(r.name, 1, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0], b[1], b[2], b[3], b[4], b[5], 0);
                }
            }
            if (v2) listener.onRemoteFileSearchResp2(1, found.size());
            else listener.onRemoteFileSearchResp(1, found.size());
        });
        return 0;
    }

    public int remoteFileCtrlRequest(int ctrl, int arg, int date, int time) {
        return camera == null ? -1 : listener.onRemoteFileCtrl(ctrl, arg, date, time, false);
    }

    public int remoteFileCtrlRequest2(int ctrl, int arg, int date, int time) {
        return camera == null ? -1 : listener.onRemoteFileCtrl(ctrl, arg, date, time, true);
    }

    /** Local time in ms of the given date and time (month from 1). */
    public static long time(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    private static int[] fields(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** The simulated camera this channel is authorised on, or null. */
    public SimCamera getCamera() {
        return camera;
    }
}
