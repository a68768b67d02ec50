/*
 * Grid that changes the order its children are drawn in so the child at the recorded position is
 * drawn last, on top of its neighbours.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 *  重写位置绘制排序
 */
public class BookmarkGridView extends GridView {

    private int selectedPosition = 0;

    public BookmarkGridView(Context context) {
        super(context);
    }


    public BookmarkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor turns on custom drawing order; views built with the one-argument
        // constructor keep the default order.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void setSelection(int position) {
        // Only stores the position for getChildDrawingOrder; GridView's own setSelection is not
        // called.
        selectedPosition = position;
    }

    @Override
    public void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int offset = -1;
        final int selectedPos = selectedPosition;

        if (selectedPos >= 0) {
            final int lastVisiblePosition = getLastVisiblePosition();

            // Example: 6 children, last visible position 10 and selected position 8 give offset
            // 6-2-1=3; indices 3 and 4 map to 4 and 5, and index 5 maps to 3, so child 3 is drawn
            // last. A position outside the visible range leaves the order unchanged.
            offset=childCount-(lastVisiblePosition - selectedPos)-1;
        }

        if (offset >= 0 && i >= offset) {
            if (i >= offset && i < childCount - 1) {
                i++;
            } else if (i == childCount - 1) {
                i = offset;
            }
        }

        return i;
    }

}
