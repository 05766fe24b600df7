/*
 * Stand-in for the glnk P2P SDK's client: keeps the device ids the app adds and reports each one's
 * status from the simulated camera table (SimCamera) on the main thread; searchLanDevices lists the
 * simulated cameras on the LAN.
 */
package glnk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GlnkClient {
    private static GlnkClient instance;
    private final Set<String> gids = new LinkedHashSet<>();
    private OnDeviceStatusChangedListener statusListener;
    private boolean started;

    public static synchronized GlnkClient getInstance() {
        if (instance == null) instance = new GlnkClient();
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void init(Context context, String vendor, String date, String key, int a, int b) {
    }

    public void setStatusAutoUpdate(boolean auto) {
    }

    public void setAppKey(String key) {
    }

    public synchronized void start() {
        started = true;
        for (String gid : gids) report(gid);
    }

    public synchronized void release() {
        started = false;
        gids.clear();
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
        statusListener = listener;
    }

    public synchronized void addGID(String gid) {
        if (gid == null) return;
        gids.add(gid);
        report(gid);
    }

    /** Posts the device's status (the camera's status, or -1 for an unknown id) when the device was added. */
    synchronized void report(final String gid) {
        if (!started || !gids.contains(gid)) return;
        post(() -> {
            SimCamera cam = SimCamera.get(gid);
            OnDeviceStatusChangedListener l = statusListener;
            if (l != null) l.onChanged(gid, cam == null ? -1 : cam.status);
        });
    }

    /** Ids of the online simulated cameras on the LAN; blocks while searching, so call it off the main thread. */
    public String[] searchLanDevices() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<String> ids = new ArrayList<>();
        for (SimCamera c : SimCamera.table().values()) if (c.lan && c.online()) ids.add(c.id);
        return ids.toArray(new String[0]);
    }
}
