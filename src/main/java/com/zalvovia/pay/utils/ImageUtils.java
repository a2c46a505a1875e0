package com.zalvovia.pay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures down before upload and writes them as JPEG.
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Decodes the picture at path, subsampled by the largest power of two that keeps it at least
	 * reqWidth by reqHeight. Throws IllegalArgumentException when the file is no picture, as when
	 * the camera wrote none.
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("no picture in " + path);
		}
		return bitmap;
	}

	/**
	 * As getSmallBitmap, for a handwritten signature: its transparent background becomes white,
	 * so the strokes stay visible once written as JPEG.
	 */
	public static Bitmap getsignBitmap(String path, int reqWidth, int reqHeight) {
		Bitmap sign = getSmallBitmap(path, reqWidth, reqHeight);
		Bitmap out = Bitmap.createBitmap(sign.getWidth(), sign.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(sign, 0, 0, null);
		return out;
	}

	/**
	 * Writes the bitmap into file as JPEG (quality 80) and returns the file.
	 */
	public static File getFileFromBitmap(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
		return file;
	}
}
