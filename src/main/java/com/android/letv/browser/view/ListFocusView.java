/*
 * A non-focusable highlight view that setAnthorView sizes and places over an anchor view, taking
 * the anchor's position in the window plus configurable offsets. The view hides while it is moved
 * and shows again afterwards. For example, an anchor at (100, 200) of size 300 by 80, with offsets
 * x 10, y 10, width 20 and height 20, gives a 320 by 100 box at margins (90, 190), a ten-pixel
 * halo on each side. The animator listener methods keep the animating flag in step with any focus
 * animation it is attached to.
 */
package com.android.letv.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ListFocusView extends View implements Animator.AnimatorListener {
	private String tag = "ListFocusView";
	private View anchorView;
	private ObjectAnimator focusAnimator;
	private int offsetX = 0;
	private int offsetY = 0;
	private int offsetWidth = 0;
	private int offsetHeight = 0;
	/**
	 * Set by the listener callbacks below: true on start, false on end or cancel.
	 */
	private boolean animating = false;

	public ListFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(false);
	}

	public View getAnthorView() {
		return this.anchorView;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setOffsetWidth(int offset) {
		this.offsetWidth = offset;
	}

	public void setOffsetHeight(int offset) {
		this.offsetHeight = offset;
	}

	public synchronized void setAnthorView(View anthorView) {
		// A null anchor is ignored and the view stays where it was.
		if (anthorView != null) {
			/** if animation is running , end it */
			if (focusAnimator != null) {
				// end jumps the animation to its final values and fires onAnimationEnd, which
				// clears animating.
				focusAnimator.end();
			}

			this.setVisibility(View.GONE);
			this.anchorView = anthorView;
			
			// A descendant tagged with the same text as the log tag supplies the measured bounds,
			// while anchorView keeps the view that was passed in.
			if (anthorView.findViewWithTag(tag) != null) {
				View view = anthorView.findViewWithTag(tag);
				anthorView = view;
			}
			
			// The cast needs the parent to give this view margin-style params; window coordinates
			// are used directly as margins.
			ViewGroup.MarginLayoutParams layoutParams = 
			        (ViewGroup.MarginLayoutParams) this.getLayoutParams();

			int width = anthorView.getWidth();
			int height = anthorView.getHeight();
			int[] location = new int[2];
			Log.d(tag, " height = " + height + " width = " + width);
			anthorView.getLocationInWindow(location);

			layoutParams.width = width + this.offsetWidth;
			layoutParams.height = height + this.offsetHeight;
			layoutParams.leftMargin = location[0] - this.offsetX;
			layoutParams.topMargin = location[1] - this.offsetY;
			this.setX(layoutParams.leftMargin);
			this.setY(layoutParams.topMargin);
			// setX and setY work through translation, so zeroing it afterwards leaves the final
			// position to the new margins once layout runs.
			this.setTranslationX(0);
			this.setTranslationY(0);

			this.setLayoutParams(layoutParams);

			Log.d(tag, "setAnthorView 33333333333" + " layoutParams.width= "
					+ layoutParams.width + " layoutParams.height = "
					+ layoutParams.height + " layoutParams.leftMargin = "
					+ layoutParams.leftMargin + " layoutParams.topMargin = "
					+ layoutParams.topMargin);
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
		animating = false;
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		animating = true;
	}
}
