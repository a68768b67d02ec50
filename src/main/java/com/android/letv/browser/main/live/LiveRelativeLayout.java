/*
 * RelativeLayout that draws one chosen child after all the others, so that child appears above its
 * siblings. It does this by swapping the child's slot with the last slot in the drawing order, and
 * setSelection picks the child and redraws.
 */
package com.android.letv.browser.main.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 用于重写绘制顺序
 * 
 * 
 */
public class LiveRelativeLayout extends RelativeLayout {

	private int selectedIndex = -1;

	public LiveRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	public LiveRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setChildrenDrawingOrderEnabled(true);
	}

	public LiveRelativeLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (selectedIndex != -1) {
			if (i == selectedIndex) {
				i = childCount - 1;
			} else if (i == childCount - 1) {
				i = selectedIndex;
			}
		}
		return i;
	}

	public void setSelection(int index) {
		this.selectedIndex = index;
		invalidate();
	}

}
