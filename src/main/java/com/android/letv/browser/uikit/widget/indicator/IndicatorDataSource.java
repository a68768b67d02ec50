/*
 * Supplies an indicator with its item count and each item's width by index.
 */
package com.android.letv.browser.uikit.widget.indicator;

public interface IndicatorDataSource {
    int getCount();

    int getItemWidth(int index);
}
