/*
 * A percent-based relative layout whose draw order can lift one child above its siblings by
 * swapping that child's drawing slot with the last one. While topDrawPos is -1, children draw in
 * index order.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

/**
 * Draws the child at topDrawPos last, so it is drawn above its siblings.
 */
public class ReorderPercentLayout extends PercentRelativeLayout {

    private int topDrawPos = -1;

    public ReorderPercentLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReorderPercentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReorderPercentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With four children and topDrawPos 1, the drawing order is 0, 3, 2, 1: slots 1 and 3
        // trade places, so child 1 is drawn last and appears on top.
        if (topDrawPos != -1) {
            if (i == topDrawPos) {
                return childCount - 1;
            } else if (i == childCount - 1) {
                return topDrawPos;
            }

            return i;
        } else {
            return i;
        }
    }

    public void setTopDrawPos(int pos) {
        this.topDrawPos = pos;
        // Redraws so the new order takes effect at once.
        invalidate();
    }
}
