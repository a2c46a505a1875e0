package com.ant.liao;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GifView library's view (com.ant.liao.GifView), which decoded and played a GIF
 * resource. This one shows the resource as the platform's drawable of it, scaled to the view (for
 * a GIF, its first frame), and starts it if that drawable is animated. The image type is
 * ignored: it only chose how the library showed frames while decoding.
 */
public class GifView extends View {

	public enum GifImageType {
		/** Show nothing until the whole image is decoded. */
		WAIT_FINISH,
		/** Show frames as they are decoded. */
		SYNC_DECODER,
		/** Show the first frame until the whole image is decoded. */
		COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(int resId) {
		Drawable d = getContext().getResources().getDrawable(resId, getContext().getTheme());
		setBackground(d);
		if (d instanceof Animatable)
			((Animatable) d).start();
	}

	public void setGifImageType(GifImageType type) {
	}
}
