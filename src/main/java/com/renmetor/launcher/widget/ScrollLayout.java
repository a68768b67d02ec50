/*
 * A LinearLayout that consumes every touch and moves its content by a Scroller, whose steps are
 * applied in computeScroll.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLayout extends LinearLayout {
	private Scroller scroller;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//事件不往下分发.
		return true;
	}

	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame, which calls computeScroll again, until the Scroller reports
			// it has finished.
			postInvalidate();
		}
		super.computeScroll();
	}
}
