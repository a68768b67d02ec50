/*
 * A LinearLayout that draws its children in reverse order, so earlier children paint over later
 * ones wherever they overlap.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomScreenLinearLayout extends LinearLayout {

    public CustomScreenLinearLayout(Context context) {
	super(context);
	// Without this, getChildDrawingOrder is not consulted.
	setChildrenDrawingOrderEnabled(true);
    }

    public CustomScreenLinearLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	setChildrenDrawingOrderEnabled(true);
    }

    public CustomScreenLinearLayout(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
	// With three children, draw steps 0, 1, 2 paint children 2, 1, 0.
	return childCount - i - 1;
    }
}
