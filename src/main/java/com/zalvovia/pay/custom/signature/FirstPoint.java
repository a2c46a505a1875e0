/*
 * Draws a stroke's first point as a circle of radius width / 2 using integer division, so a width
 * of 5 gives a radius of 2. The fields are protected for subclasses such as FollowPoints.
 */
package com.zalvovia.pay.custom.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 起始点：一笔的第一个点，画成一个圆点
 */
public class FirstPoint implements Point {

	protected float x;
	protected float y;
	protected int color;
	protected int width;

	public FirstPoint(float x, float y, int color, int width) {
		this.x = x;
		this.y = y;
		this.color = color;
		this.width = width;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(this.color);
		paint.setStrokeWidth(this.width);
		canvas.drawCircle(this.x, this.y, this.width / 2, paint);
	}

}
