package com.android.letv.browser.uikit.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page-title strip of the title bar (id uikit_title_bar_title_indicator). TitleBar only looks
 * it up; no screen binds a pager to it, so it draws nothing of its own.
 */
public class TitlePageIndicator extends View {

    public TitlePageIndicator(Context context) {
        super(context);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
