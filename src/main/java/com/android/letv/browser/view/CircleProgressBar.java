/*
 * Draws a circular progress ring: a full circle in the color read from the view's styled
 * attributes, overlaid by a green arc whose sweep follows progress as a percentage. setProgress
 * and setTaskCount store their value and invalidate, so the next onDraw repaints.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.letv.browser.R;

public class CircleProgressBar extends View {
	// 当前进度
	private int progress = 0;
	// 半径
	private float radius = 0f;
	// 圆环颜色
	private String color = null;
	// 背景颜色
	private String secondaryColor = null;
	// 任务数
	private int taskCount = 0;
	// 圈的宽度
	private float strokeWidth = 0f;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both color strings come from attribute index 2; index 0 gives the radius (default 36)
		// and index 1 the stroke width (default 3.5), read before recycle.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.circleprogress);
		color = a.getString(2);
		secondaryColor = a.getString(2);
		radius = a
				.getDimension(0, 36);
		strokeWidth = a.getDimension(1,
				3.5f);
		a.recycle();
	}

	/**
	 * 获取进度
	 * 
	 * @return
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 设置进度（百分比）
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The centre is half the view's width and is used for both x and y; insetting by half the
		// stroke keeps the ring inside the bounds, e.g. width 80 and stroke 4 give centre 40 and
		// radius 38.
		int centre = (this.getRight() - this.getLeft()) / 2; // 获取圆心的x坐标
		int radius1 = (int) (centre - strokeWidth / 2f);

		// 画背景圆
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setColor(Color.parseColor(color));
		paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius1, paint); // 画出圆环
		// 画进度圆弧
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		// The arc starts at 270 degrees (the top) and sweeps clockwise; integer math truncates, so
		// progress 25 gives 90 degrees and 33 gives 118.
		canvas.drawArc(
				new RectF(centre - radius1, centre - radius1, centre + radius1,
						centre + radius1), 270, 360 * progress / 100, false,
				paint);

	}

}
