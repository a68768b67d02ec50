/*
 * Drawing hook that paints onto a canvas and is told of size changes.
 */
package com.android.letv.browser.uikit.widget.effect;

import android.graphics.Canvas;

public interface CanvasEffect {
    void draw(Canvas canvas);
    void onSizeChanged(int width, int height);
}
