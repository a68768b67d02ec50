/*
 * Animates a progress bar by drawing the view's drawable from the left edge across a fraction of
 * the width. setProgress starts from the previous target and posts handler messages that add one
 * tenth of the gap every 40 ms until the new target is reached. Each step recomputes the drawn
 * rectangle and invalidates the view. onLayout sets the rectangle's height and right edge for the
 * current size.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PageProgressView extends ImageView {

	private Rect progressBounds;
	private int targetProgress;
	private int progress;
	private int progressStep;

	public PageProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageProgressView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		progressBounds = new Rect(0, 0, 0, 0);
		progress = 0;
		targetProgress = 0;
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 42) {
				progress = Math.min(targetProgress, progress + progressStep);
				// Progress is scaled against 10000: on a view 400 px wide, progress 2500 gives a
				// right edge of 100.
				progressBounds.right = PageProgressView.this.getWidth()
						* progress / 10000;

				invalidate();
				if (progress < targetProgress) {
					sendMessageDelayed(
							PageProgressView.this.progressHandler
									.obtainMessage(42), 40L);
				}
			}
		}
	};

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		progressBounds.left = 0;
		progressBounds.right = (right - left) * progress / 10000;
		progressBounds.top = 0;
		progressBounds.bottom = bottom - top;
	}

	public void setProgress(int progress) {
		this.progress = targetProgress;
		this.targetProgress = progress;
		progressStep = (this.targetProgress - this.progress) / 10;
		// Pending messages are dropped first so only one animation chain runs at a time.
		this.progressHandler.removeMessages(42);
		this.progressHandler.sendEmptyMessage(42);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable d = getDrawable();

		d.setBounds(progressBounds);
		d.draw(canvas);
	}

}
