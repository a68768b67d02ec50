/*
 * Scrolls the favourites grid horizontally and, in touch mode, moves an indicator view in
 * proportion to the scroll, using the ratio that setIndicatorLayout sets. scrollToColumn scrolls
 * from code while suspending that tracking for 300 ms, so an indicator the caller has placed keeps
 * its position.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 收藏管理的横向滚动容器
 * 
 */
public class FavoriteScrollView extends HorizontalScrollView {

    private View indicatorView;
    private double indicatorRatio;
    private int indicatorOffset;
    private int maxIndicatorX;

    private final int columnCount = 1;

    private final int resetDelayMs = 300;

    public FavoriteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FavoriteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteScrollView(Context context) {
        this(context, null);
    }

    /**
     * The scroll x is clamped to 0..maxIndicatorX before scaling; tracking is skipped during a
     * scrollToColumn window and outside touch mode.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (indicatorView != null) {
            if (!isScrolling && isInTouchMode()) {
                if (l <= 0) {
                    l = 0;
                } else if (l > maxIndicatorX) {
                    l = maxIndicatorX;
                }

                int indicatorMarginLeft = (int) (l * indicatorRatio) + indicatorOffset;
                indicatorView.setX(indicatorMarginLeft);
            }
        }
    }

    public void setScrollView(View view) {
        this.indicatorView = view;
    }

    /**
     * Example: itemW 200, indicatorWidth 300 and 6 pages give maxIndicatorX 1200 and ratio 300 × 5
     * / 1200 = 1.25. A 400 px scroll puts the indicator 500 px past leftMargin, and a full scroll
     * puts it at the last of the 6 slots.
     */
    public void setIndicatorLayout(int itemW, int leftMargin, int indicatorWidth, int pages) {
        maxIndicatorX = itemW * pages;
        indicatorRatio = indicatorWidth * (pages - 1) / (itemW * 1.0 * pages);
        indicatorOffset = leftMargin;
    }

    private boolean isScrolling = false;

    /**
     * Message 1 ends the suspension set by scrollToColumn.
     */
    final Handler scrollHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                isScrolling = false;
                break;
            default:
                break;
            }
        };
    };

    /**
     * 按给定距离水平滑动，期间指示器不跟随滚动
     * 
     * @param scrollX 水平滑动距离
     */
    public void scrollToColumn(int scrollX) {
        // Each call restarts the 300 ms window, so back-to-back calls keep tracking off until the
        // last one settles.
        isScrolling = true;
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1, resetDelayMs);
        super.scrollBy(scrollX, 0);
    }

}
