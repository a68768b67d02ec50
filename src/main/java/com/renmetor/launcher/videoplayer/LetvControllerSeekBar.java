/*
 * A SeekBar that resizes its progress layers on each draw before the default drawing runs. The
 * progress drawable must be a LayerDrawable; its progress and secondary-progress layers are
 * resized only when they are GradientDrawables. Each layer's right edge is set in proportion to
 * its value across the padded width, and a value of 0 gives an empty layer.
 */
package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class LetvControllerSeekBar extends SeekBar {

	public LetvControllerSeekBar(Context context) {
		this(context, null);
	}

	public LetvControllerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int progress = getProgress();
		int progress2=getSecondaryProgress();
		if (getProgressDrawable() != null
				&& getProgressDrawable() instanceof LayerDrawable) {
			LayerDrawable DrawableList = (LayerDrawable) getProgressDrawable();
			if (DrawableList
					.findDrawableByLayerId(android.R.id.progress) instanceof GradientDrawable) {
				GradientDrawable shape = (GradientDrawable) DrawableList
						.findDrawableByLayerId(android.R.id.progress);
				Rect r = shape.getBounds();
				if (progress == 0) {
					// A value of 0 collapses the layer to zero width.
					r.right = 0;
				} else {
					float maxWidth = DrawableList.getIntrinsicHeight();
					float availableWidth = getWidth() - getPaddingLeft()
							- getPaddingRight();
					// Maps progress 1..max onto 0..availableWidth, so values 0 and 1 both draw
					// empty. Example: max 101, width 1000, progress 51 gives 50 × 1000 / 100 =
					// 500.
					r.right = (int) ((progress - 1) * availableWidth / (getMax() - 1));
				}
				// Only the right edge changes; left, top and bottom keep their existing bounds.
				shape.setBounds(r);
			}
		}
		if (getProgressDrawable() != null
				&& getProgressDrawable() instanceof LayerDrawable) {
			LayerDrawable DrawableList = (LayerDrawable) getProgressDrawable();
			if (DrawableList
					.findDrawableByLayerId(android.R.id.secondaryProgress) instanceof GradientDrawable) {
				GradientDrawable shape2 = (GradientDrawable) DrawableList
						.findDrawableByLayerId(android.R.id.secondaryProgress);
				Rect r2 = shape2.getBounds();
				if (progress2 == 0) {
					r2.right = 0;
				} else {
					float maxWidth = DrawableList.getIntrinsicHeight();
					float availableWidth = getWidth() - getPaddingLeft()
							- getPaddingRight();
					// Same mapping for the secondary (buffered) value.
					r2.right = (int) (availableWidth * (progress2 - 1) / (getMax() - 1));
				}
				shape2.setBounds(r2);
			}		
		}
		// Drawn after the bounds are set, so the base drawing uses the adjusted widths.
		super.onDraw(canvas);
	}

}
