/*
 * Shows a guide overlay of four hint texts and then plays it out on a timer once attached. The top
 * hint is removed, the bottom strip slides up over 500 ms with its image shown, and three seconds
 * after the slide ends the view fades out and goes GONE. Each step is a runnable posted on this
 * view, so hide() can cancel any that are still queued. While attached, a receiver for the system
 * close-dialogs broadcast hides the view at once, and a HideListener, if set, is called one second
 * after each hide().
 */
package com.renmetor.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.util.LauncherConfig;

public class LiveTvGuideView extends FrameLayout {

	private TextView topText;
	private TextView leftText;
	private TextView rightText;
	private TextView bottomText;

	private ImageView bottomImage;
	private LinearLayout bottomLayout;

	/**
	 * Created once in the constructor, registered on each attach and unregistered on each detach;
	 * these two calls must stay paired.
	 */
	private CloseDialogReceiver closeDialogReceiver;
	private Context context;
	private HideListener hideListener;

	public LiveTvGuideView(Context context) {
		this(context, null);
	}

	public LiveTvGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveTvGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.livetv_guide_view, this);
		this.context = context;
		closeDialogReceiver = new CloseDialogReceiver();

		topText = (TextView) findViewById(R.id.guide_top);
		leftText = (TextView) findViewById(R.id.guide_left);
		rightText = (TextView) findViewById(R.id.guide_right);
		bottomText = (TextView) findViewById(R.id.guide_bottom_text);

		bottomImage = (ImageView) findViewById(R.id.guide_bottom_image);
		bottomLayout = (LinearLayout) findViewById(R.id.guide_bottom_layout);

		// INVISIBLE rather than GONE, so the left hint keeps its place in the layout when the
		// config turns it off.
		if (!LauncherConfig.isLeftGuideEnabled(getContext())) {
			leftText.setVisibility(View.INVISIBLE);
		}
		startDrawableAnimations(topText.getCompoundDrawables());
		startDrawableAnimations(leftText.getCompoundDrawables());
		startDrawableAnimations(rightText.getCompoundDrawables());
		startDrawableAnimations(bottomText.getCompoundDrawables());
	}

	// compound drawables that are AnimationDrawables have to be started by hand
	private void startDrawableAnimations(Drawable[] drawables) {
		if (drawables == null) {
			return;
		}

		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] instanceof AnimationDrawable) {
				AnimationDrawable drawable = (AnimationDrawable) drawables[i];
				drawable.start();
			}
		}
	}

	private Runnable showRunnable = new Runnable() {

		@Override
		public void run() {
			// The strip starts that many pixels below its place and moves up to its laid-out
			// position; fill-after keeps it there once the animation ends.
			float dimension = context.getResources().getDimension(
					R.dimen.guide_image_move_height);
			TranslateAnimation anim = new TranslateAnimation(0, 0, dimension, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The auto-hide timer starts only when the slide ends, so the guide stays
					// fully shown for 3000 ms after a 500 ms slide-in.
					postDelayed(hideRunnable, 3 * 1000);
				}
			});
			if (bottomLayout != null) {
				bottomLayout.startAnimation(anim);
			}

			if (bottomImage != null) {
				bottomImage.setVisibility(View.VISIBLE);
			}
		}
	};

	private Runnable prepareRunnable = new Runnable() {

		@Override
		public void run() {
			if (topText != null) {
				topText.setVisibility(View.GONE);
			}
			// Posted rather than run inline, so the slide starts on a later pass of the message
			// queue, after the top text has gone.
			post(showRunnable);
		}
	};

	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			hide();
		}
	};

	public void hide() {
		if (getVisibility() == VISIBLE) {
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			fadeOut.setDuration(1000);
			startAnimation(fadeOut);
			setVisibility(GONE);
		}
		// Cancels steps that are still queued, so a manual hide() before the timer stops a pending
		// slide or a second hide from running later.
		removeCallbacks(prepareRunnable);
		removeCallbacks(showRunnable);
		removeCallbacks(hideRunnable);
		// The listener is told one second later, the length of the fade, and on every call, even
		// when the view was already hidden.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hideListener != null) {
					hideListener.onHide();
				}
			}
		}, 1000);
	}

	class CloseDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This only changes visibility and leaves the runnables queued, so a later
			// hideRunnable still reaches hide(), which skips the fade but still calls the
			// listener.
			setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(closeDialogReceiver, filter);
		// on screen: the slide-in and the auto-hide start
		post(prepareRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		context.unregisterReceiver(closeDialogReceiver);
	}

	public void setHideListener(HideListener listener) {
		this.hideListener = listener;
	}

	public interface HideListener {
		void onHide();
	}
}
