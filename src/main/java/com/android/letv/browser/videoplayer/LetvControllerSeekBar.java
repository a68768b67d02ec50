/*
 * Draws the control-bar seek bar after resizing its progress and secondary-progress layers by
 * hand, before the platform draws them. This happens only when the progress drawable is a
 * LayerDrawable and the layer in question is a GradientDrawable.
 */
package com.android.letv.browser.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the player's control bar; sizes its progress layers to the current progress.
 */
public class LetvControllerSeekBar extends SeekBar
{

    public LetvControllerSeekBar(final Context context)
    {
        this(context, null);
    }

    public LetvControllerSeekBar(final Context context, final AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas)
    {
        int progress = getProgress();
        int sec_progress = getSecondaryProgress();
        Rect rect = null;
        if (getProgressDrawable() != null && getProgressDrawable() instanceof LayerDrawable)
        {
            LayerDrawable layerdraw = (LayerDrawable)getProgressDrawable();
            if (layerdraw.findDrawableByLayerId(android.R.id.progress) instanceof GradientDrawable)
            {
                GradientDrawable progMilkDraw = (GradientDrawable)layerdraw.findDrawableByLayerId(android.R.id.progress);
                // Only the right edge of the layer's existing bounds is changed; left, top and
                // bottom stay as they were.
                rect = progMilkDraw.getBounds();
                // Zero progress collapses the layer to no width.
                if (progress == 0)
                {
                    rect.right = 0;
                }
                else
                {
                    float progWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    // Maps progress onto the track width counting from 1; for example, width 200
                    // with no padding, max 100 and progress 51 give right = 50 * 200 / 99 = 101.
                    rect.right = (int)((progress - 1) * progWidth / (getMax() - 1));
                }
                // Bounds are set before super.onDraw so the platform draws the layer at this
                // width.
                progMilkDraw.setBounds(rect);
            }
            if (layerdraw.findDrawableByLayerId(android.R.id.secondaryProgress) instanceof GradientDrawable)
            {
                GradientDrawable secProgMilkDraw = (GradientDrawable)layerdraw.findDrawableByLayerId(android.R.id.secondaryProgress);
                rect = secProgMilkDraw.getBounds();
                if (sec_progress == 0)
                {
                    rect.right = 0;
                }
                else
                {
                    float secprogWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    // Same mapping as the primary layer, applied to the secondary (buffered)
                    // progress.
                    rect.right = (int)((sec_progress - 1) * secprogWidth / (getMax() - 1));
                }
                secProgMilkDraw.setBounds(rect);
            }
        }
        super.onDraw(canvas);
    }
}
