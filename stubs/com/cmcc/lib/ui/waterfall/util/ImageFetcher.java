// Stand-in for the waterfall library's ImageFetcher (not served): loads an image address (http,
// https or file URL, or a file path) into an ImageView on a background thread, scaled down to
// about the given size, with a small memory cache and a loading picture meanwhile.
package com.cmcc.lib.ui.waterfall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private int loadingImage;
    private volatile boolean exitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** While true, queued loads are dropped without fetching. */
    public void setExitTasksEarly(boolean exitEarly) {
        exitTasksEarly = exitEarly;
    }

    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        final String address = String.valueOf(data);
        imageView.setTag(address);
        Bitmap cached = cache.get(address);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (exitTasksEarly) {
                    return;
                }
                final Bitmap bitmap = fetch(address);
                if (bitmap == null) {
                    return;
                }
                cache.put(address, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another address by now.
                        if (address.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String address) {
        InputStream in = null;
        try {
            in = address.contains("://") ? new URL(address).openStream() : new FileInputStream(new File(address));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            opts.inSampleSize = 1;
            while (imageSize > 0 && opts.outWidth / (opts.inSampleSize * 2) >= imageSize
                    && opts.outHeight / (opts.inSampleSize * 2) >= imageSize) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
