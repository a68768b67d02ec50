package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot a page of the app desktop, the dot of the page on screen selected (white, the others
 * grey).
 */
public class PageIndicator extends LinearLayout {
    private static final int DOT_SIZE = 12;
    private static final int DOT_MARGIN = 6;

    private int select;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCount(int count) {
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(DOT_SIZE, DOT_SIZE);
            lp.setMargins(DOT_MARGIN, DOT_MARGIN, DOT_MARGIN, DOT_MARGIN);
            addView(dot, lp);
        }
        setSelect(Math.min(select, Math.max(count - 1, 0)));
    }

    public void setSelect(int index) {
        select = index;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == index);
            ((GradientDrawable) dot.getBackground()).setColor(i == index ? 0xFFFFFFFF : 0xFF808080);
        }
    }
}
