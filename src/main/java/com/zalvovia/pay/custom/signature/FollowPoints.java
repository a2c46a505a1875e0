/*
 * Draws one later point of a signature stroke: a line from this point back to the given first
 * point, then a dot of radius width / 2 at this point, both in this point's color and stroke
 * width.
 */
package com.zalvovia.pay.custom.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 中间点
 */
public class FollowPoints extends FirstPoint implements Point {

	/** 第一个点 */
	private FirstPoint firstPoint;
	
	public FollowPoints(float x, float y, int color, int width, FirstPoint firstPoint) {
		super(x, y, color, width);
		this.firstPoint = firstPoint;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(this.color);
		paint.setStrokeWidth(this.width);
		canvas.drawLine(this.x, this.y, firstPoint.x, firstPoint.y, paint);
        canvas.drawCircle(this.x, this.y, this.width / 2, paint);  
	}
	
}
