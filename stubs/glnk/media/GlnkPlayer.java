/*
 * Stand-in for the glnk P2P SDK's player: starts its GlnkDataSource and, once authorised, draws a
 * plain generated picture (camera and channel, or recording and time) into its renderer every
 * second on the main thread; getFrame returns a copy of the shown picture.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

public class GlnkPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private GlnkDataSource source;
    private VideoRenderer renderer;
    private volatile Bitmap frame;
    private volatile boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            frame();
            if (source.isPlayback()) source.checkEnd();
            main.postDelayed(this, 1000);
        }
    };

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource source) {
        this.source = source;
    }

    public GlnkDataSource getDataSource() {
        return source;
    }

    public void setDisplay(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    public int start() {
        if (source == null) return -1;
        started = true;
        return source.start(this);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(tick);
        if (source != null) source.stop();
    }

    public void release() {
        stop();
        frame = null;
    }

    public boolean isPlaying() {
        return started && source != null && source.getGlnkChannel().getCamera() != null;
    }

    void authorized() {
        main.removeCallbacks(tick);
        if (!started) return;
        frame();
        main.postDelayed(tick, 1000);
    }

    Bitmap current() {
        return frame;
    }

    /** Draws the next picture (on the main thread). */
    void frame() {
        String[] lines = started ? source.frameText() : null;
        if (lines == null) return;
        int w = source.isHd() ? 1280 : 640, h = w * 9 / 16;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(32, 48, 64));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(h / 12f);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], h / 12f, h / 4f + i * h / 6f, p);
        frame = b;
        if (renderer != null) renderer.render(b);
        source.appendFrame(b);
    }

    /** A copy of the shown picture, or null before the first one. */
    public Bitmap getFrame() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    public int pause() {
        return source == null ? -1 : source.pause(true);
    }

    public int resume() {
        return source == null ? -1 : source.pause(false);
    }

    /** Sets the playing speed (negative n: 1/n) and returns the frame rate it plays at. */
    public int speed(int speed) {
        if (source == null) return -1;
        source.setSpeed(speed);
        return Math.max(1, Math.round(25 * source.getSpeed()));
    }

    public int getCurrentPosition() {
        return source == null ? 0 : source.currentPosition();
    }

    /** The simulated cameras send no sound, so there is nothing to mute. */
    public void setSpeakerMute(boolean mute) {
    }

    public void setMicrophoneMute(boolean mute) {
    }
}
