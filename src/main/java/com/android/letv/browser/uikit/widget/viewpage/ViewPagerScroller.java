package com.android.letv.browser.uikit.widget.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager's page switches a fixed duration by swapping its scroller.
 */
public class ViewPagerScroller extends Scroller {

    private final int duration;

    public ViewPagerScroller(Context context, int duration) {
        super(context, new DecelerateInterpolator());
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public static void setScrollDuration(Context context, ViewPager viewPager, int durationMs) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new ViewPagerScroller(context, durationMs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
