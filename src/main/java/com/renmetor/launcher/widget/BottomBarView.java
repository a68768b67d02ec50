package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar under the app desktop's grid; hidden while icons are edited.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context) {
        super(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
