/*
 * CanvasEffect whose draw and size callbacks do nothing, leaving the canvas untouched.
 */
package com.android.letv.browser.uikit.widget.effect;

import android.graphics.Canvas;

public class NoOpCanvasEffect implements CanvasEffect {

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }
}
