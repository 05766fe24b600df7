/* Stand-in for the glnk P2P SDK's video view: draws the last frame given by its renderer through the renderer's matrix. */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class AView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap frame;
    private Matrix matrix;

    public AView(Context context) {
        super(context);
    }

    void show(Bitmap frame, Matrix matrix) {
        this.frame = frame;
        this.matrix = matrix;
        postInvalidate();
    }

    /** The picture shown now, or null before the first frame. */
    public Bitmap getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap f = frame;
        if (f != null) canvas.drawBitmap(f, matrix, paint);
    }
}
