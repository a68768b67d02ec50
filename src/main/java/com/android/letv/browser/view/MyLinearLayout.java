/*
 * Paints the child at the index passed to setSelection last, so it lies over its siblings;
 * clipping is off so that child can draw outside its own bounds.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	private int selection = -1;

	public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setSelection(int index){
    	selection = index;
    	invalidate();
    }
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // A selection of -1 keeps the normal order; with 5 children and selection 1, draw passes 4
        // and 1 swap children.
        if (selection != -1) {
        	if (i==childCount - 1) {
				return selection;
			}else if (i==selection) {
				return childCount-1;
			}
		} 
    	return i;
    }
}
