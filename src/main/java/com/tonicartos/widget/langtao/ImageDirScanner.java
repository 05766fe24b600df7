package com.tonicartos.widget.langtao;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures and videos of a folder on a background thread and hands them over on the main
 * thread. A missing folder gives an empty list.
 */
public class ImageDirScanner {

	public interface ScanDirCompleteCallBack {
		void scanComplete(ArrayList<GridItem> items);
	}

	private final Handler mainHandler;
	private final File dir;

	public ImageDirScanner(Context context, File dir) {
		this.mainHandler = new Handler(context.getMainLooper());
		this.dir = dir;
	}

	public void scanImages(final ScanDirCompleteCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<GridItem> items = new ArrayList<GridItem>();
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						String path = file.getAbsolutePath();
						if (file.isFile() && (FileUtil.isImage(path) || FileUtil.isVideo(path))) {
							items.add(new GridItem(path, file.lastModified()));
						}
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.scanComplete(items);
					}
				});
			}
		}, "ImageDirScanner").start();
	}
}
