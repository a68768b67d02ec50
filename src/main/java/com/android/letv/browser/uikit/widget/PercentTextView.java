/*
 * A TextView that scales every text size by the ratio of the current screen height to 1080, so
 * sizes made for a 1080-pixel-high screen keep their proportion on other screens. Each constructor
 * computes the ratio first, then re-applies the size the superclass already set so it gets scaled.
 * The one-argument setter and setTextSizePercent both go through the two-argument setTextSize,
 * which multiplies and truncates.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 设计图基于1080p的设计，所以显示字体的时候要根据当前设备的分辨率进行大小的缩放。
 * 缩放比例按当前设备的屏幕高计算。
 */
public class PercentTextView extends TextView {
    private static final String TAG = PercentTextView.class.getSimpleName();

    private static int designWidth = 1080;  //the screen height the design text sizes are based on
    private float textSizePercent = 1.0f;      // 根据比例缩放字体大小

    public PercentTextView(Context context) {
        super(context);
        setDefaultPercent(context);
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultPercent(context);
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultPercent(context);
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // For example, on a 2160-pixel-high screen the ratio is 2.0 and 20 becomes 40; at a ratio
        // of 2/3, 10 becomes 6.67 and truncates to 6.
        super.setTextSize(unit, (int)(textSizePercent * size));
    }

    @Override
    public void setPaintFlags(int flags) {
        super.setPaintFlags(flags);
    }

    @Override
    public void setTextSize(float size) {
        // Unlike the TextView default unit, a bare size here is taken as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public float getTextSizePercent() {
        return textSizePercent;
    }

    public void setTextSizePercent(float percent) {
        textSizePercent = percent;
        //update textview size using new percent
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    private void setDefaultPercent(Context context) {
        textSizePercent = 1.0f * getScreenHeight(context) / designWidth;
    }

}
