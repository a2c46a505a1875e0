/*
 * ImageView subclass whose three constructors pass straight to ImageView, so it can be inflated
 * from XML and behaves like a plain ImageView.
 */
package com.zalvovia.pay.custom.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能图标视图（应用中心九宫格的图标）
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
