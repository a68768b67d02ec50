/*
 * An ImageView that carries a border color, width and radius through plain accessors; drawing is
 * inherited unchanged from ImageView, and the setters do not request a redraw.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView {

	/**
	 * Defaults to 0, as do the width and radius, until a setter is called.
	 */
	private int borderColor;
	private int borderWidth;
	private float borderRadius;

	public BorderImageView(Context context) {
		super(context);
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderwidth() {
		return borderWidth;
	}

	public void setBorderwidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public float getBorderRadius() {
		return borderRadius;
	}

	public void setBorderRadius(float borderRadius) {
		this.borderRadius = borderRadius;
	}

}
