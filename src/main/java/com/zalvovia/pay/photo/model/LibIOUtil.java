package com.zalvovia.pay.photo.model;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class LibIOUtil {

	private LibIOUtil() {
	}

	/**
	 * The folder of the image cache (made if missing): "images" under the app's external cache,
	 * or under its internal cache when there is no external storage.
	 */
	public static String getImagePath(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "images");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
