/*
 * Contract for a signature point that draws itself onto a Canvas with a shared Paint.
 */
package com.zalvovia.pay.custom.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 点
 */
public interface Point {

	public void draw(Canvas canvas, Paint paint);
	
}
