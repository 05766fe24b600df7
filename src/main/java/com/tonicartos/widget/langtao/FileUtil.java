package com.tonicartos.widget.langtao;

import java.util.Locale;

/**
 * Tells the media folder's files apart by their extension: pictures are saved as .jpg, videos as
 * .mp4.
 */
public class FileUtil {
	private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".bmp"};
	private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".avi"};

	private FileUtil() {
	}

	public static boolean isImage(String path) {
		return hasExtension(path, IMAGE_EXT);
	}

	public static boolean isVideo(String path) {
		return hasExtension(path, VIDEO_EXT);
	}

	private static boolean hasExtension(String path, String[] extensions) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		for (String ext : extensions) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
