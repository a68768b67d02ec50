/*
 * A TextView that reports itself focused at all times, so a marquee keeps scrolling while another
 * view holds the real focus.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollForeverTextView extends TextView {
	
	public ScrollForeverTextView(Context context) {
		super(context);
	}
	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// always report focus so that marquee text keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}
}
