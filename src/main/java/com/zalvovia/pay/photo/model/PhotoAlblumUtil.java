package com.zalvovia.pay.photo.model;

import android.app.Activity;
import android.content.Intent;

import com.zalvovia.pay.photo.PhotoAlblumActivity;

/**
 * Opens the album to pick several pictures.
 */
public class PhotoAlblumUtil {

	/** The request code the picked pictures come back under. */
	public static final int REQUEST_CODE_PHOTOS = 13;

	private PhotoAlblumUtil() {
	}

	/**
	 * Lets the user pick up to max pictures. They come back to the activity's onActivityResult
	 * under request code 13, as a PhotoSerializable in the "photolist" extra.
	 */
	public static void startPhoto(Activity activity, int max) {
		Intent intent = new Intent(activity, PhotoAlblumActivity.class);
		intent.putExtra(PhotoAlblumActivity.EXTRA_MAX, max);
		activity.startActivityForResult(intent, REQUEST_CODE_PHOTOS);
	}
}
