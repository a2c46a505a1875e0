/*
 * Keeps a signature as a list of Point objects built from touch events. onDraw replays the whole
 * list on each invalidate, and saveSignature replays it again onto a white bitmap that it writes
 * as a PNG in the app's files directory.
 */
package com.zalvovia.pay.custom.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名画板：按下记一个起始点，移动时每个点连到上一个点；saveSignature 把笔迹存成 PNG 文件
 */
public class DrawView extends View {

	private final List<Point> points = new ArrayList<Point>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * lastPoint is the point the next move links to. It is null between strokes, so a move with no
	 * preceding down is ignored.
	 */
	private FirstPoint lastPoint;
	private int penColor = Color.BLACK;
	private int penWidth;

	public DrawView(Context context) {
		this(context, null);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pen is 3 dp wide with a 4 px floor: max(4, 3) = 4 px at density 1.0, and 6 px at
		// density 2.0.
		penWidth = Math.max(4, (int) (3 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint = new FirstPoint(event.getX(), event.getY(), penColor, penWidth);
			points.add(lastPoint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (lastPoint != null) {
				lastPoint = new FollowPoints(event.getX(), event.getY(), penColor, penWidth, lastPoint);
				points.add(lastPoint);
			}
			// Clearing lastPoint on release makes the next stroke start on its own instead of
			// joining the previous one.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				lastPoint = null;
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Point point : points) {
			point.draw(canvas, paint);
		}
	}

	/**
	 * 保存签名
	 * 
	 * @return 签名图片的路径；还没有签名时返回 "no"
	 * @throws IOException 写文件失败
	 */
	public String saveSignature() throws IOException {
		if (points.isEmpty()) {
			return "no";
		}
		// Each size is clamped to at least 1 px, because createBitmap rejects a zero size, which a
		// view that has not been laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (Point point : points) {
			point.draw(canvas, paint);
		}
		// The timestamp in the name makes each save a new file, and earlier files remain.
		File file = new File(getContext().getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
