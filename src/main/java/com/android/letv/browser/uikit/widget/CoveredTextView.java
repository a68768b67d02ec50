/*
 * Text view that tints its compound drawables with a multiply colour while a touch is held down.
 * Touch events set a pressed flag and ask for a redraw; onDraw then sets or clears the filter on
 * each drawable.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CoveredTextView extends TextView{
	private boolean pressed;
	/**
	 * Same default as CoveredImageView: light grey at alpha 50; a colour of 0 turns the tint off.
	 */
	public static final int defaultMultiplyColor = Color.argb(50, 230, 230, 230);
	private int multiplyColor = defaultMultiplyColor;

	public CoveredTextView(Context context) {
		super(context);
	}

	public CoveredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoveredTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setMultiplyColor(int color){
		multiplyColor = color;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pressed = false;
			postInvalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable[] d = getCompoundDrawables();
		// While the view is disabled, the filters are left as they are, whatever the flag says;
		// null entries stand for sides that have no drawable.
		if (null != d && isEnabled()) {
			for (Drawable drawable : d) {
				if (pressed) {
					if (null != drawable && multiplyColor != 0) {
						drawable.setColorFilter(multiplyColor, PorterDuff.Mode.MULTIPLY);
					}
				} else {
					if (null != drawable) {
						drawable.clearColorFilter();
					}
				}
			}
		}
	}
}
