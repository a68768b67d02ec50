package com.android.letv.browser.uikit.animation;

import android.view.View;

/**
 * Scales a view up when it takes focus and back when it loses it.
 */
public class ScaleAnimator {

	public static void scaleOnFocus(View view, float scaleX, float scaleY, long duration) {
		scaleTo(view, scaleX, scaleY, duration);
	}

	public static void scaleOnBlur(View view, float scaleX, float scaleY, long duration) {
		scaleTo(view, scaleX, scaleY, duration);
	}

	private static void scaleTo(View view, float scaleX, float scaleY, long duration) {
		view.animate().cancel();
		view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).start();
	}
}
