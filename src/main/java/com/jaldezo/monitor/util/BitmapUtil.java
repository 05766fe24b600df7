package com.jaldezo.monitor.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * Writes bitmap as a JPEG to filename (creating its folder); returns false when it could not
     * be written. The bitmap is not recycled.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filename) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(filename);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e("BitmapUtil", "save " + filename, e);
            return false;
        }
    }
}
