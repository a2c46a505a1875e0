package com.zalvovia.pay.photo.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "image-path" extra in place: the largest centred part of the
 * "aspectX":"aspectY" shape, scaled to "outputX" by "outputY" when "scale" is set, written back as
 * JPEG. Returns RESULT_OK with the same "image-path", or RESULT_CANCELED when the picture cannot
 * be read or written.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra("image-path");
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int ax = Math.max(1, in.getIntExtra("aspectX", 1));
		int ay = Math.max(1, in.getIntExtra("aspectY", 1));
		int w = src.getWidth();
		int h = w * ay / ax;
		if (h > src.getHeight()) {
			h = src.getHeight();
			w = h * ax / ay;
		}
		Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		if (in.getBooleanExtra("scale", false)) {
			out = Bitmap.createScaledBitmap(out, in.getIntExtra("outputX", w), in.getIntExtra("outputY", h), true);
		}
		try {
			FileOutputStream os = new FileOutputStream(path);
			try {
				out.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
