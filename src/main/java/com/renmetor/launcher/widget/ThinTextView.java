/*
 * A TextView subclass that adds no behaviour; the shorter constructors pass null attributes and
 * the platform textViewStyle on to the three-argument form.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThinTextView extends TextView {

	public ThinTextView(Context context) {
		this(context, null);
	}

	public ThinTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ThinTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
