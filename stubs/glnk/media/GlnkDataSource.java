/*
 * Stand-in for the glnk P2P SDK's media data source: connects and authorises on its GlnkChannel
 * like a channel does and reports to its GlnkDataSourceListener on the main thread; plays the
 * simulated camera's live picture or one of its recordings (position, pause, speed, seek, end),
 * records the shown frames into a file, and opens talk and listen on the camera.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.client.SimCamera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GlnkDataSource {
    private final GlnkChannel channel = new GlnkChannel(new Bridge());
    private GlnkDataSourceListener listener;
    private GlnkPlayer player;
    private boolean playback, hd, talking, tracking;
    private OutputStream record;
    // recording being played: position base (ms of local time) at anchor (uptime), speed factor
    private SimCamera.Recording rec;
    private long base, anchor;
    private float speed = 1;
    private boolean paused, ended, version2;

    public GlnkDataSource(GlnkClient client) {
    }

    /** dataType 2 plays recordings; 0 (main stream, HD) and the other values play live. */
    public void setMetaData(String gid, String user, String pwd, int channelNo, int dataType, int streamType) {
        channel.setMetaData(gid, user, pwd, channelNo, dataType, streamType);
        playback = dataType == 2;
        hd = dataType == 0;
    }

    public void setMetaData2(String ip, int port, String user, String pwd, int channelNo, int dataType, int streamType) {
        setMetaData(ip + ":" + port, user, pwd, channelNo, dataType, streamType);
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    int start(GlnkPlayer p) {
        player = p;
        return channel.start();
    }

    void stop() {
        channel.stop();
        stopRecordVideo();
        stopTalking();
        tracking = false;
    }

    boolean isPlayback() {
        return playback;
    }

    boolean isHd() {
        return hd;
    }

    /** The lines the generated picture shows: camera, channel and stream, then the time or the recording and its time. */
    String[] frameText() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String head = channel.getGid() + "  CH" + (channel.getChannel() + 1);
        if (!playback) return new String[]{head + (hd ? "  HD" : "  SD"), f.format(new Date())};
        if (rec == null) return null;
        return new String[]{head + "  PLAYBACK", rec.name, f.format(new Date(position()))};
    }

    // ---- recordings ----

    public int remoteFileRequest(String fileName) {
        SimCamera cam = channel.getCamera();
        if (cam == null) return -1;
        SimCamera.Recording r = cam.recordingNamed(fileName);
        return playRecording(r, r == null ? 0 : r.startMs(), false);
    }

    public int remoteFileRequest2(int year, int month, int day, int hour, int minute, int second) {
        SimCamera cam = channel.getCamera();
        if (cam == null) return -1;
        long t = GlnkChannel.time(year, month, day, hour, minute, second);
        SimCamera.Recording r = cam.recordingAt(channel.getChannel(), t);
        return playRecording(r, r == null ? 0 : Math.max(t, r.startMs()), true);
    }

    private synchronized int playRecording(final SimCamera.Recording r, long from, final boolean v2) {
        rec = r;
        version2 = v2;
        paused = ended = false;
        rebase(from);
        final int duration = r == null ? 0 : (int) ((r.endMs() - r.startMs()) / 1000);
        post(() -> {
            if (listener != null) listener.onRemoteFileResp(v2 ? 1 : 0, r == null ? 0 : 1, duration);
            if (player != null) player.frame();
        });
        return 0;
    }

    private void rebase(long t) {
        base = t;
        anchor = SystemClock.uptimeMillis();
    }

    /** Local time (ms) the recording has reached. */
    synchronized long position() {
        if (rec == null) return 0;
        long p = base + (paused || ended ? 0 : (long) ((SystemClock.uptimeMillis() - anchor) * speed));
        return Math.min(p, rec.endMs());
    }

    /** Version 1 counts from the recording's start, version 2 gives the time of day. */
    synchronized int currentPosition() {
        if (rec == null) return 0;
        if (!version2) return (int) (position() - rec.startMs());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(position());
        return ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
    }

    synchronized int pause(boolean pause) {
        if (rec == null) return -1;
        rebase(position());
        paused = pause;
        return 0;
    }

    /** A negative speed n plays at 1/-n. */
    synchronized void setSpeed(int s) {
        rebase(position());
        speed = s < 0 ? 1f / -s : Math.max(1, s);
    }

    float getSpeed() {
        return speed;
    }

    private synchronized int control(int ctrl, int arg, int date, int time, boolean v2) {
        if (rec == null) return -1;
        if (ctrl == RecPlayCtrl.Play_Ctrl_Plus) {
            setSpeed(arg);
        } else if (ctrl == RecPlayCtrl.Play_Ctrl_Minus) {
            setSpeed(-arg);
        } else if (ctrl == RecPlayCtrl.Play_Ctrl_SeekTo) {
            long t = rec.startMs() + (rec.endMs() - rec.startMs()) * arg / 100;
            if (v2) {
                t = GlnkChannel.time(date >> 16, (date >> 8) & 0xff, date & 0xff, time >> 16, (time >> 8) & 0xff, time & 0xff);
                SimCamera.Recording r = channel.getCamera().recordingAt(channel.getChannel(), t);
                if (r == null) return -1;
                rec = r;
                t = Math.max(t, r.startMs());
            }
            ended = false;
            rebase(t);
        } else {
            return -1;
        }
        post(() -> {
            if (player != null) player.frame();
        });
        return 0;
    }

    /** Reports the end of the recording once it is reached: EOF for version 1, end-of-file control for version 2. */
    void checkEnd() {
        synchronized (this) {
            if (rec == null || ended || position() < rec.endMs()) return;
            rebase(rec.endMs());
            ended = true;
        }
        if (listener == null) return;
        if (version2) listener.onEndOfFileCtrl(0);
        else listener.onRemoteFileEOF();
    }

    // ---- record, talk, listen ----

    public int startRecordVideo(int type, String path) {
        if (channel.getCamera() == null) return -1;
        try {
            stopRecordVideo();
            OutputStream out = new FileOutputStream(path);
            out.write(("GLNKREC " + channel.getGid() + " CH" + (channel.getChannel() + 1) + "\n").getBytes());
            record = out;
            if (player != null && player.current() != null) appendFrame(player.current());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int stopRecordVideo() {
        OutputStream out = record;
        record = null;
        if (out == null) return -1;
        try {
            out.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Each shown frame goes into the recording file as a JPEG. */
    void appendFrame(Bitmap frame) {
        OutputStream out = record;
        if (out != null) frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }

    public boolean isTalking() {
        return talking;
    }

    public int startTalking() {
        SimCamera cam = channel.getCamera();
        if (cam == null) return -1;
        talking = true;
        cam.talking = true;
        post(() -> {
            if (listener != null) listener.onTalkingResp(1);
        });
        return 0;
    }

    public int stopTalking() {
        SimCamera cam = channel.getCamera();
        if (talking && cam != null) cam.talking = false;
        talking = false;
        return 0;
    }

    public boolean isTracking() {
        return tracking;
    }

    public int startTracking() {
        if (channel.getCamera() == null) return -1;
        tracking = true;
        return 0;
    }

    public int stopTracking() {
        tracking = false;
        return 0;
    }

    /** Passes the channel's callbacks on to the GlnkDataSourceListener. */
    private class Bridge extends DataSourceListener2 {
        @Override
        public void onConnecting() {
            if (listener != null) listener.onConnecting();
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            if (listener != null) listener.onConnected(mode, ip, port);
        }

        @Override
        public void onAuthorized(int result) {
            if (listener != null) listener.onAuthorized(result);
            if (result == 1 && player != null) player.authorized();
        }

        @Override
        public void onDisconnected(int errcode) {
            if (listener != null) listener.onDisconnected(errcode);
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            if (type == 432 && data.length >= 8) { // video mode answer: int mode, short channel, short accepted
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (b.getShort(6) == 1) {
                    hd = b.getInt(0) == 7;
                    if (player != null) player.frame();
                }
            }
            if (listener != null) listener.onIOCtrl(type, data);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            if (listener != null) listener.onIOCtrlByManu(data);
        }

        @Override
        protected int onRemoteFileCtrl(int ctrl, int arg, int date, int time, boolean v2) {
            return control(ctrl, arg, date, time, v2);
        }
    }
}
