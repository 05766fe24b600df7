/*
 * Stand-in for the cameras behind the glnk P2P SDK (no real SDK class): the simulated cameras of
 * stubs/glnk/cameras.json with their state, and their answers to the camera protocol commands.
 * Tests look a camera up with SimCamera.get(id) and read or change its public fields;
 * SimCamera.reload() brings the table back to the file's state.
 */
package glnk.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimCamera {
    public static final int UPDATE_SIZE = 1 << 20;

    public static class Recording {
        public int channel;
        public String name, start, end;

        public long startMs() { return parse(start); }

        public long endMs() { return parse(end); }

        private static long parse(String s) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
            } catch (Exception e) {
                throw new IllegalArgumentException("bad recording time " + s);
            }
        }
    }

    // from the table
    public String id, user, password, lockPassword, firmware, firmwareUpdate;
    public int channels = 1, status = 1, recordVersion = 1;
    public boolean lan, sonic;
    /** camera clock in epoch seconds, as last set */
    public long clock;
    public List<Recording> recordings = new ArrayList<>();
    // state the app changes
    public String firstPassword, heardSsid, heardPassword;
    public int reboots, resets, alarmMask, videoMode, updateProgress = -1;
    public boolean talking;
    /** a camera that takes commands and answers none (the app then times out) */
    public boolean silent;
    /** PTZ commands received, each {channel, cmd, arg} */
    public final List<int[]> ptz = Collections.synchronizedList(new ArrayList<int[]>());

    private static Map<String, SimCamera> table;

    public static synchronized Map<String, SimCamera> table() {
        if (table == null) {
            table = new LinkedHashMap<>();
            try (InputStream in = open()) {
                List<SimCamera> list = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<List<SimCamera>>() { }.getType());
                for (SimCamera c : list) {
                    c.firstPassword = c.password;
                    if (c.lockPassword == null) c.lockPassword = c.password;
                    table.put(c.id, c);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the simulated cameras", e);
            }
        }
        return table;
    }

    /** The table comes from the classpath (/glnk/cameras.json) or from stubs/glnk/cameras.json under the project. */
    private static InputStream open() throws Exception {
        InputStream in = SimCamera.class.getResourceAsStream("/glnk/cameras.json");
        if (in != null) return in;
        File f = new File(System.getProperty("glnk.cameras", "stubs/glnk/cameras.json"));
        if (!f.isFile()) f = new File(System.getProperty("user.dir"), "stubs/glnk/cameras.json");
        return new FileInputStream(f);
    }

    public static synchronized void reload() {
        table = null;
    }

    public static SimCamera get(String id) {
        return id == null ? null : table().get(id);
    }

    public boolean online() {
        return status > 0;
    }

    /** 1 when user and password match, 2 for a wrong user or password. */
    public synchronized int authorize(String u, String p) {
        return user.equals(u) && password.equals(p) ? 1 : 2;
    }

    public void setStatus(int s) {
        status = s;
        GlnkClient.getInstance().report(id);
    }

    public synchronized List<Recording> find(int channelMask, long from, long to) {
        List<Recording> found = new ArrayList<>();
        for (Recording r : recordings) {
            if ((channelMask & (1 << r.channel)) != 0 && r.startMs() <= to && r.endMs() >= from) found.add(r);
        }
        Collections.sort(found, (a, b) -> Long.compare(a.startMs(), b.startMs()));
        return found;
    }

    /** The recording of channel playing at time t, or the next one after it. */
    public synchronized Recording recordingAt(int channel, long t) {
        Recording best = null;
        for (Recording r : recordings) {
            if (r.channel != channel || r.endMs() <= t) continue;
            if (r.startMs() <= t) return r;
            if (best == null || r.startMs() < best.startMs()) best = r;
        }
        return best;
    }

    public synchronized Recording recordingNamed(String name) {
        for (Recording r : recordings) if (r.name.equals(name)) return r;
        return null;
    }

    /** Answer (sent back as type + 1) to command type, or null when the camera does not answer it. */
    public synchronized byte[] answer(int type, byte[] p) {
        if (silent) return null;
        ByteBuffer in = ByteBuffer.wrap(p == null ? new byte[0] : p).order(ByteOrder.LITTLE_ENDIAN);
        try {
            switch (type) {
                case 0x3EF: // time sync
                    clock = in.getInt(12) & 0xffffffffL;
                    return result(1);
                case 0x416: // reboot
                    reboots++;
                    return result(1);
                case 0x418: // factory reset
                    resets++;
                    password = firstPassword;
                    lockPassword = firstPassword;
                    alarmMask = 0;
                    updateProgress = -1;
                    return result(1);
                case 0x1C1: { // account password: name[32] old[16] new[16]
                    boolean ok = user.equals(text(p, 0, 32)) && password.equals(text(p, 32, 16));
                    if (ok) password = text(p, 48, 16);
                    return result(ok ? 1 : 0);
                }
                case 0x1A9: { // unlock: id 4, pwd[32], delay 2, channel 1, action 1
                    boolean ok = lockPassword.equals(text(p, 4, 32));
                    return result(ok ? 1 : 0);
                }
                case 0x1DD: { // lock password: old[16] new[16]
                    boolean ok = lockPassword.equals(text(p, 0, 16));
                    if (ok) lockPassword = text(p, 16, 16);
                    return result(ok ? 1 : 0);
                }
                case 0x1D5: { // firmware version as JSON in 256 bytes
                    String[] v = firmware.split("\\.");
                    String json = "{\"AppCom\":\"" + v[0] + "\",\"SolCom\":\"" + v[1] + "\",\"ReleaseTime\":\""
                            + v[2] + "\",\"HDVersion\":\"" + v[3] + "\"}";
                    byte[] out = new byte[256];
                    byte[] j = json.getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(j, 0, out, 0, j.length);
                    return out;
                }
                case 0x4C4: { // firmware update: one request runs it to the end; status 2 (done), total, current
                    if (firmwareUpdate != null) firmware = firmwareUpdate;
                    updateProgress = -1;
                    return le(12).putInt(2).putInt(UPDATE_SIZE).putInt(UPDATE_SIZE).array();
                }
                case 0x4CA: { // stop the update
                    boolean was = updateProgress >= 0;
                    updateProgress = -1;
                    return le(4).putInt(was ? 1 : 0).array();
                }
                case 431: { // video mode: int 0, short channel, short 0, int mode
                    int mode = in.getInt(8);
                    boolean ok = mode >= 4 && mode <= 7 && in.getShort(4) < channels;
                    if (ok) videoMode = mode;
                    return le(8).putInt(mode).putShort(in.getShort(4)).putShort((short) (ok ? 1 : 0)).array();
                }
                case 1083: // alarm switch set
                    alarmMask = in.getInt(0);
                    return result(1);
                case 1085: // alarm switch get
                    return le(16).putInt(alarmMask).putInt(0).putInt(channels).putInt(1).array();
                case 77: // audio open
                    return le(4).putInt(1).array();
                default:
                    return null;
            }
        } catch (RuntimeException e) { // a payload too short for its command gets no answer
            return null;
        }
    }

    /** Answer to a bare (manufacturer) packet: result 1 and the packet's length, then the packet back. */
    public synchronized byte[] answerManu(byte[] p) {
        int n = p == null ? 0 : p.length;
        ByteBuffer b = le(8 + n).putInt(1).putInt(n);
        if (n > 0) b.put(p);
        return b.array();
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] result(int r) {
        return le(4).putShort((short) r).putShort((short) 0).array();
    }

    /** The zero-terminated text in p[off, off + len). */
    static String text(byte[] p, int off, int len) {
        int end = off;
        while (end < off + len && p[end] != 0) end++;
        return new String(p, off, end - off, StandardCharsets.UTF_8);
    }
}
