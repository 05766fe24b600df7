/* Stand-in for the glnk P2P SDK's video renderer: takes the player's frames, reporting a new video size before the first frame of that size. */
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    private OnVideoSizeChangedListener sizeListener;
    private int videoWidth, videoHeight;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    void render(Bitmap frame) {
        if (frame.getWidth() != videoWidth || frame.getHeight() != videoHeight) {
            videoWidth = frame.getWidth();
            videoHeight = frame.getHeight();
            if (sizeListener != null) sizeListener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
        show(frame);
    }

    abstract void show(Bitmap frame);
}
