package com.android.letv.browser.common.utils;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
