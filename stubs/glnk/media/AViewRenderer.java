/* Stand-in for the glnk P2P SDK's renderer into an AView: the frames are drawn through its matrix, which the app sets to fit or zoom the picture. */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
    private final AView view;
    private final Matrix matrix = new Matrix();

    public AViewRenderer(Context context, AView view) {
        this.view = view;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    void show(Bitmap frame) {
        view.show(frame, matrix);
    }
}
