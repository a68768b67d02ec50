/*
 * A ViewPager that passes every touch event through a GestureDetector before normal dispatch, and
 * records the direction of a long, fast horizontal fling in two flags. The overridden callbacks
 * all return false, so events go on to ViewPager's own paging.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChannelViewpager extends ViewPager {
	public ChannelViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelViewpager(Context context) {
		this(context, null);
	}

	private boolean flingLeft = false;

	private boolean flingRight = false;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 != null && e2 != null) {

				// Example: a fling from x=300 to x=500 gives 300 - 500 = -200, which is below
				// -120; with |velocityX| = 400 above 100, flingLeft is set. The same distance
				// right to left sets flingRight, and anything shorter or slower clears both flags.
				float delta = 120;
				float velocityDelta = 100f;
				if ((e1.getX() - e2.getX()) < -delta
						&& Math.abs(velocityX) > velocityDelta
				) {
					// e1.getX()比e2.getX()小delta个px以上
					flingLeft = true;
					flingRight = false;
				} else if ((e1.getX() - e2.getX()) > delta
						&& Math.abs(velocityX) > velocityDelta
				) {
					flingRight = true;
					flingLeft = false;
				} else {
					flingLeft = flingRight = false;
				}
			} else {
				// 任一事件为null时重置滑动状态
				flingLeft = flingRight = false;
			}
			return false;
		}
	};

	/**
	 * The field initializer can call getContext() because fields are initialized after
	 * super(context, attrs) has run in the constructor.
	 */
	private GestureDetector gestureDetector = new GestureDetector(getContext(),
			gestureListener);

	/**
	 * 手势识别器消费了事件时不再分发给子控件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event goes to the pager's normal dispatch unless the detector reports it as
		// consumed.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else
			return super.dispatchTouchEvent(ev);
	}
}
