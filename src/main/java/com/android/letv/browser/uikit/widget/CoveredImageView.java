/*
 * Image view that tints its drawable with a multiply colour while a touch is held down.
 * onTouchEvent keeps a pressed flag, and drawableStateChanged sets or clears the colour filter
 * from that flag, so the tint changes when the view's drawable state changes, not on each draw.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CoveredImageView extends ImageView{
    private boolean pressed;
    /**
     * Light grey at alpha 50 of 255, applied with MULTIPLY; setMultiplyColor(0) turns the tint
     * off.
     */
    public static final int defaultMultiplyColor = Color.argb(50, 230, 230, 230);
    private int multiplyColor = defaultMultiplyColor;

    public CoveredImageView(Context context) {
        super(context);
    }

    public CoveredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoveredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMultiplyColor(int color){
        multiplyColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The flag is set before super handles the event, so a drawable-state change that
                // super triggers already sees it.
                pressed = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            // A move clears the flag just as a release or a cancel does.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                postInvalidate();
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = getDrawable();
        if (pressed && isEnabled()) {
            if (null != d && multiplyColor != 0) {
                d.setColorFilter(multiplyColor, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            if (null != d) {
                d.clearColorFilter();
            }
        }
    }
}
