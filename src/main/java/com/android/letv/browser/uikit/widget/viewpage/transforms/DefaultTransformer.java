package com.android.letv.browser.uikit.widget.viewpage.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The plain page slide: pages keep their own position, size and opacity.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
