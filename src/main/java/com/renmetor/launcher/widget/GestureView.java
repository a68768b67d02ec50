/*
 * Shows an animated hint at the left or right screen edge when handleTouch finds a pointer in the
 * vertically centred zone of that edge, and reports touches in the top or bottom strip to a
 * GestureListener. Each side has an enter set that fades in its desk circle and then starts a
 * pulse set of circles and arrows, which restarts itself on every end until `stopped` is set.
 * Hovering onto the desk circle starts a switch: a broadcast is sent, then handler messages 2, 3,
 * 4 and 5 hide the view, call onSideChanged and clear `switching` after a 2000 ms delay. Hover
 * exit from the side frame hides the view unless a switch is running. `showing`, `switching`,
 * `stopped` and `side` are shared by the touch path, the hover listeners, the animator listeners
 * and the handler.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ifacetv.browser.R;
import com.renmetor.common.util.display.DisplayUtils;
import com.renmetor.lib.common.input.MotionEventUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 用于提示用户两边的手势操作
 */
public class GestureView extends FrameLayout implements View.OnHoverListener {
	private String TAG = GestureView.class.getSimpleName();

	/**
	 * Pixel size of the display; handleTouch treats a zero height as not yet loaded and reloads
	 * it.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * True from showGesture until resetGesture; while it is true handleTouch returns false at
	 * once, so a hint already on screen is never restarted.
	 */
	private boolean showing = false;
	/**
	 * Set on the first hover enter over a desk circle and cleared by handler message 5, or by
	 * message 4 when no listener is set; while true, hide(), hover exit and handleTouch all do
	 * nothing.
	 */
	private boolean switching = false;

	// 顶部和底部边缘区域高度
	private int edgeHeight = 0;

	private Context context = null;
	private GestureListener listener = null;

	// 二段式动画参数
	private float scaleStart = 1.15f;
	private float scaleEnd = 1.25f;
	/**
	 * With these values one pulse lasts 1200 ms: circles fade in from 200 to 600 ms, then fade out
	 * from 600 (shortDelay + shortDuration) to 1200 ms; the longest arrow animation ends at 1000
	 * ms.
	 */
	private int shortDuration = 400;
	private int longDuration = 600;
	private int shortDelay = 200;
	private int arrowDelay = 200;
	private int baseDuration = 500;
	private int stepDelay = 100;
	/**
	 * Read by every onAnimationEnd listener; resetGesture sets it before calling end() so the end
	 * callbacks do not start the pulse again.
	 */
	private boolean stopped = false;

	/**
	 * Makes onTopEdge or onBottomEdge fire once per stay in the edge strip; any touch outside both
	 * strips clears it.
	 */
	private boolean edgeTriggered = false;
	/**
	 * Starts at -1 and is only ever assigned 0 or 1 by handleTouch, so after the first side hit it
	 * keeps the last side; resetGesture and resetArrows act only on that side.
	 */
	private int side = -1; // 0: left, 1:right
	private int pendingSide = 0;
	private int hoverCount = 0;

	/**
	 * Size of the trigger zone at each side edge; the zone spans initWidth from the edge and
	 * initHeight centred vertically.
	 */
	private int initWidth;
	private int initHeight;

	public GestureView(Context context) {
		this(context, null);
	}

	public GestureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating with this as root adds the layout as children, which the findViewById lookups
		// below rely on.
		inflate(context, R.layout.gesture_view, this);

		arrowRight1 = (ImageView) findViewById(R.id.icon_arrow_right_1);
		arrowRight2 = (ImageView) findViewById(R.id.icon_arrow_right_2);
		arrowRight3 = (ImageView) findViewById(R.id.icon_arrow_right_3);
		arrowRight4 = (ImageView) findViewById(R.id.icon_arrow_right_4);
		arrowLeft1 = (ImageView) findViewById(R.id.icon_arrow_left_1);
		arrowLeft2 = (ImageView) findViewById(R.id.icon_arrow_left_2);
		arrowLeft3 = (ImageView) findViewById(R.id.icon_arrow_left_3);
		arrowLeft4 = (ImageView) findViewById(R.id.icon_arrow_left_4);

		circleBigRight = (ImageView) findViewById(R.id.circle_big_right);
		circleSmallRight = (ImageView) findViewById(R.id.circle_small_right);
		circleDeskRight = (ImageView) findViewById(R.id.circle_desk_right);
		circleBigLeft = (ImageView) findViewById(R.id.circle_big_left);
		circleSmallLeft = (ImageView) findViewById(R.id.circle_small_left);
		circleDeskLeft = (ImageView) findViewById(R.id.circle_desk_left);

		// getDimension returns pixels as a float; the casts truncate toward zero.
		initWidth = (int) getResources().getDimension(R.dimen.gesture_init_width);
		initHeight = (int) getResources().getDimension(R.dimen.gesture_init_height);
		edgeHeight = (int) getResources().getDimension(R.dimen.gesture_bottom_top_area);
		// Distance each arrow slides per pulse; right arrows use the negated value and left arrows
		// the positive one.
		arrow1X = getResources().getDimension(R.dimen.gesture_arrow1_x);
		arrow2X = getResources().getDimension(R.dimen.gesture_arrow2_x);
		arrow3X = getResources().getDimension(R.dimen.gesture_arrow3_X);
		arrow4X = getResources().getDimension(R.dimen.gesture_arrow4_x);

		leftFrame = (FrameLayout) findViewById(R.id.left_frame);
		rightFrame = (FrameLayout) findViewById(R.id.right_frame);

		// Must run after the view lookups and arrow distances above, because each ObjectAnimator
		// captures its target view and end values when created.
		buildRightAnimators();
		buildLeftAnimators();

		loadScreenSize();
	}

	private ImageView arrowRight1;
	private ImageView arrowRight2;
	private ImageView arrowRight3;
	private ImageView arrowRight4;
	private ImageView arrowLeft1;
	private ImageView arrowLeft2;
	private ImageView arrowLeft3;
	private ImageView arrowLeft4;
	private FrameLayout rightFrame;
	private FrameLayout leftFrame;
	private ImageView circleDeskRight;
	private ImageView circleSmallRight;
	private ImageView circleBigRight;
	private ImageView circleDeskLeft;
	private ImageView circleSmallLeft;
	private ImageView circleBigLeft;
	private float arrow1X;
	private float arrow2X;
	private float arrow3X;
	private float arrow4X;

	/**
	 * All animators of the right pulse, handed to rightSet.playTogether; start delays therefore
	 * count from the start of the set.
	 */
	private Collection<Animator> rightAnimators = new ArrayList<Animator>();
	private AnimatorSet rightSet = new AnimatorSet();
	/**
	 * Plays only the 200 ms desk-circle fade-in; its end listener starts rightSet.
	 */
	private AnimatorSet rightEnterSet = new AnimatorSet();

	private Collection<Animator> leftAnimators = new ArrayList<Animator>();
	private AnimatorSet leftSet = new AnimatorSet();
	private AnimatorSet leftEnterSet = new AnimatorSet();
	private void buildRightAnimators() {
		ObjectAnimator circleDeskRightFade = ObjectAnimator.ofFloat(circleDeskRight, "alpha", 0.0f, 1.0f);
		circleDeskRightFade.setDuration(200);
		rightEnterSet.play(circleDeskRightFade);

		// 小圈带渐入
		ObjectAnimator circleSmallRightFadeIn = ObjectAnimator.ofFloat(circleSmallRight, "alpha", 0.0f, 0.6f);
		circleSmallRightFadeIn.setDuration(shortDuration);
		circleSmallRightFadeIn.setStartDelay(shortDelay);
		rightAnimators.add(circleSmallRightFadeIn);
		ObjectAnimator circleSmallRightScaleXIn = ObjectAnimator.ofFloat(circleSmallRight, "scaleX", 1.05f, scaleStart);
		circleSmallRightScaleXIn.setDuration(shortDuration);
		circleSmallRightScaleXIn.setStartDelay(shortDelay);
		rightAnimators.add(circleSmallRightScaleXIn);
		ObjectAnimator circleSmallRightScaleYIn = ObjectAnimator.ofFloat(circleSmallRight, "scaleY", 1.05f, scaleStart);
		circleSmallRightScaleYIn.setDuration(shortDuration);
		circleSmallRightScaleYIn.setStartDelay(shortDelay);
		rightAnimators.add(circleSmallRightScaleYIn);

		// 大圈渐入
		ObjectAnimator circleBigRightFadeIn = ObjectAnimator.ofFloat(circleBigRight, "alpha", 0.0f, 1.0f);
		circleBigRightFadeIn.setDuration(shortDuration);
		circleBigRightFadeIn.setStartDelay(shortDelay);
		rightAnimators.add(circleBigRightFadeIn);
		ObjectAnimator circleBigRightScaleXIn = ObjectAnimator.ofFloat(circleBigRight, "scaleX", 1.05f, scaleStart);
		circleBigRightScaleXIn.setDuration(shortDuration);
		circleBigRightScaleXIn.setStartDelay(shortDelay);
		rightAnimators.add(circleBigRightScaleXIn);
		ObjectAnimator circleBigRightScaleYIn = ObjectAnimator.ofFloat(circleBigRight, "scaleY", 1.05f, scaleStart);
		circleBigRightScaleYIn.setDuration(shortDuration);
		circleBigRightScaleYIn.setStartDelay(shortDelay);
		rightAnimators.add(circleBigRightScaleYIn);

		// 小圈带渐出
		ObjectAnimator circleSmallRightFadeOut = ObjectAnimator.ofFloat(circleSmallRight, "alpha", 0.6f, 0.0f);
		circleSmallRightFadeOut.setDuration(longDuration);
		circleSmallRightFadeOut.setStartDelay(shortDelay + shortDuration);
		circleSmallRightFadeOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleSmallRightFadeOut);
		ObjectAnimator circleSmallRightScaleXOut = ObjectAnimator.ofFloat(circleSmallRight, "scaleX", scaleStart, scaleEnd);
		circleSmallRightScaleXOut.setDuration(longDuration);
		circleSmallRightScaleXOut.setStartDelay(shortDelay + shortDuration);
		circleSmallRightScaleXOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleSmallRightScaleXOut);
		ObjectAnimator circleSmallRightScaleYOut = ObjectAnimator.ofFloat(circleSmallRight, "scaleY", scaleStart, scaleEnd);
		circleSmallRightScaleYOut.setDuration(longDuration);
		circleSmallRightScaleYOut.setStartDelay(shortDelay + shortDuration);
		circleSmallRightScaleYOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleSmallRightScaleYOut);

		// 大圈渐出
		ObjectAnimator circleBigRightFadeOut = ObjectAnimator.ofFloat(circleBigRight, "alpha", 1.0f, 0.0f);
		circleBigRightFadeOut.setDuration(longDuration);
		circleBigRightFadeOut.setStartDelay(shortDelay + shortDuration);
		circleBigRightFadeOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleBigRightFadeOut);
		ObjectAnimator circleBigRightScaleXOut = ObjectAnimator.ofFloat(circleBigRight, "scaleX", scaleStart, scaleEnd);
		circleBigRightScaleXOut.setDuration(longDuration);
		circleBigRightScaleXOut.setStartDelay(shortDelay + shortDuration);
		circleBigRightScaleXOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleBigRightScaleXOut);
		ObjectAnimator circleBigRightScaleYOut = ObjectAnimator.ofFloat(circleBigRight, "scaleY", scaleStart, scaleEnd);
		circleBigRightScaleYOut.setDuration(longDuration);
		circleBigRightScaleYOut.setStartDelay(shortDelay + shortDuration);
		circleBigRightScaleYOut.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(circleBigRightScaleYOut);

		// arrow right 1
		ObjectAnimator arrowRight1Fade = ObjectAnimator.ofFloat(arrowRight1, "alpha", 1.0f, 0.0f);
		arrowRight1Fade.setDuration(baseDuration + 300);
		arrowRight1Fade.setStartDelay(arrowDelay);
		arrowRight1Fade.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight1Fade);
		// Negative translation moves the right-side arrows toward the screen centre.
		ObjectAnimator arrowRight1Move = ObjectAnimator.ofFloat(arrowRight1, "translationX", 0, -arrow1X);
		arrowRight1Move.setDuration(baseDuration + 300);
		arrowRight1Move.setStartDelay(arrowDelay);
		arrowRight1Move.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight1Move);

		// arrow right 2
		ObjectAnimator arrowRight2Fade = ObjectAnimator.ofFloat(arrowRight2, "alpha", 0.6f, 0.0f);
		arrowRight2Fade.setDuration(baseDuration + 200);
		arrowRight2Fade.setStartDelay(stepDelay);
		arrowRight2Fade.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight2Fade);
		ObjectAnimator arrowRight2Move = ObjectAnimator.ofFloat(arrowRight2, "translationX", 0, -arrow2X);
		arrowRight2Move.setDuration(baseDuration + 200);
		arrowRight2Move.setStartDelay(stepDelay);
		arrowRight2Move.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight2Move);

		// arrow right 3
		ObjectAnimator arrowRight3Fade = ObjectAnimator.ofFloat(arrowRight3, "alpha", 0.4f, 0.0f);
		arrowRight3Fade.setDuration(baseDuration + 100);
		arrowRight3Fade.setStartDelay(stepDelay *2);
		arrowRight3Fade.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight3Fade);
		ObjectAnimator arrowRight3Move = ObjectAnimator.ofFloat(arrowRight3, "translationX", 0, - arrow3X);
		arrowRight3Move.setDuration(baseDuration + 100);
		arrowRight3Move.setStartDelay(stepDelay *2);
		arrowRight3Move.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight3Move);

		// arrow right 4
		ObjectAnimator arrowRight4Fade = ObjectAnimator.ofFloat(arrowRight4, "alpha", 0.2f, 0.0f);
		arrowRight4Fade.setDuration(baseDuration);
		arrowRight4Fade.setStartDelay(stepDelay *3);
		arrowRight4Fade.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight4Fade);
		ObjectAnimator arrowRight4Move = ObjectAnimator.ofFloat(arrowRight4, "translationX", 0, -arrow4X);
		arrowRight4Move.setDuration(baseDuration);
		arrowRight4Move.setStartDelay(stepDelay *3);
		arrowRight4Move.setInterpolator(new DecelerateInterpolator());
		rightAnimators.add(arrowRight4Move);

		rightSet.playTogether(rightAnimators);
		rightSet.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator arg0) {
			}
			
			public void onAnimationRepeat(Animator arg0) {
			}
			
			// Loops the pulse: resetArrows puts circles and arrows back at base scale, alpha and
			// position, then the set starts again unless stopped.
			public void onAnimationEnd(Animator arg0) {
				if (!stopped) {
					resetArrows();
					rightSet.start();
				}
			}
			
			public void onAnimationCancel(Animator arg0) {
			}
		});
		rightEnterSet.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator arg0) {
			}
			
			public void onAnimationRepeat(Animator arg0) {
			}
			
			// The desk circle only gets the hover listener once its fade-in finished and the hint
			// was not stopped meanwhile, so a switch cannot start during the enter animation.
			public void onAnimationEnd(Animator arg0) {
				if (!stopped) {
					circleDeskRight.setOnHoverListener(hoverListener);
					rightSet.start();
				}
			}
			
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/**
	 * Mirror of buildRightAnimators with the same timings, except that the arrows slide by
	 * positive distances and both left sets also call resetArrows on cancel.
	 */
	private void buildLeftAnimators() {
		// left desk fade in
		ObjectAnimator circleDeskLeftFade = ObjectAnimator.ofFloat(circleDeskLeft, "alpha", 0.0f, 1.0f);
		circleDeskLeftFade.setDuration(200);
		leftEnterSet.play(circleDeskLeftFade);

		// left small fade in
		ObjectAnimator circleSmallLeftFadeIn = ObjectAnimator.ofFloat(circleSmallLeft, "alpha", 0.0f, 0.6f);
		circleSmallLeftFadeIn.setDuration(shortDuration);
		circleSmallLeftFadeIn.setStartDelay(shortDelay);
		leftAnimators.add(circleSmallLeftFadeIn);
		ObjectAnimator circleSmallLeftScaleXIn = ObjectAnimator.ofFloat(circleSmallLeft, "scaleX", 1.05f, scaleStart);
		circleSmallLeftScaleXIn.setDuration(shortDuration);
		circleSmallLeftScaleXIn.setStartDelay(shortDelay);
		leftAnimators.add(circleSmallLeftScaleXIn);
		ObjectAnimator circleSmallLeftScaleYIn = ObjectAnimator.ofFloat(circleSmallLeft, "scaleY", 1.05f, scaleStart);
		circleSmallLeftScaleYIn.setDuration(shortDuration);
		circleSmallLeftScaleYIn.setStartDelay(shortDelay);
		leftAnimators.add(circleSmallLeftScaleYIn);

		// left big fade in
		ObjectAnimator circleBigLeftFadeIn = ObjectAnimator.ofFloat(circleBigLeft, "alpha", 0.0f, 1.0f);
		circleBigLeftFadeIn.setDuration(shortDuration);
		circleBigLeftFadeIn.setStartDelay(shortDelay);
		leftAnimators.add(circleBigLeftFadeIn);
		ObjectAnimator circleBigLeftScaleXIn = ObjectAnimator.ofFloat(circleBigLeft, "scaleX", 1.05f, scaleStart);
		circleBigLeftScaleXIn.setDuration(shortDuration);
		circleBigLeftScaleXIn.setStartDelay(shortDelay);
		leftAnimators.add(circleBigLeftScaleXIn);
		ObjectAnimator circleBigLeftScaleYIn = ObjectAnimator.ofFloat(circleBigLeft, "scaleY", 1.05f, scaleStart);
		circleBigLeftScaleYIn.setDuration(shortDuration);
		circleBigLeftScaleYIn.setStartDelay(shortDelay);
		leftAnimators.add(circleBigLeftScaleYIn);

		// left small fade out
		ObjectAnimator circleSmallLeftFadeOut = ObjectAnimator.ofFloat(circleSmallLeft, "alpha", 0.6f, 0.0f);
		circleSmallLeftFadeOut.setDuration(longDuration);
		circleSmallLeftFadeOut.setStartDelay(shortDelay + shortDuration);
		circleSmallLeftFadeOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleSmallLeftFadeOut);
		ObjectAnimator circleSmallLeftScaleXOut = ObjectAnimator.ofFloat(circleSmallLeft, "scaleX", scaleStart, scaleEnd);
		circleSmallLeftScaleXOut.setDuration(longDuration);
		circleSmallLeftScaleXOut.setStartDelay(shortDelay + shortDuration);
		circleSmallLeftScaleXOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleSmallLeftScaleXOut);
		ObjectAnimator circleSmallLeftScaleYOut = ObjectAnimator.ofFloat(circleSmallLeft, "scaleY", scaleStart, scaleEnd);
		circleSmallLeftScaleYOut.setDuration(longDuration);
		circleSmallLeftScaleYOut.setStartDelay(shortDelay + shortDuration);
		circleSmallLeftScaleYOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleSmallLeftScaleYOut);

		// left big fade out
		ObjectAnimator circleBigLeftFadeOut = ObjectAnimator.ofFloat(circleBigLeft, "alpha", 1.0f, 0.0f);
		circleBigLeftFadeOut.setDuration(longDuration);
		circleBigLeftFadeOut.setStartDelay(shortDelay + shortDuration);
		circleBigLeftFadeOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleBigLeftFadeOut);
		ObjectAnimator circleBigLeftScaleXOut = ObjectAnimator.ofFloat(circleBigLeft, "scaleX", scaleStart, scaleEnd);
		circleBigLeftScaleXOut.setDuration(longDuration);
		circleBigLeftScaleXOut.setStartDelay(shortDelay + shortDuration);
		circleBigLeftScaleXOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleBigLeftScaleXOut);
		ObjectAnimator circleBigLeftScaleYOut = ObjectAnimator.ofFloat(circleBigLeft, "scaleY", scaleStart, scaleEnd);
		circleBigLeftScaleYOut.setDuration(longDuration);
		circleBigLeftScaleYOut.setStartDelay(shortDelay + shortDuration);
		circleBigLeftScaleYOut.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(circleBigLeftScaleYOut);

		// arrow left 1
		ObjectAnimator arrowLeft1Fade = ObjectAnimator.ofFloat(arrowLeft1, "alpha", 1.0f, 0.0f);
		arrowLeft1Fade.setDuration(baseDuration + 300);
		arrowLeft1Fade.setStartDelay(arrowDelay);
		arrowLeft1Fade.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft1Fade);
		// Positive translation moves the left-side arrows toward the screen centre.
		ObjectAnimator arrowLeft1Move = ObjectAnimator.ofFloat(arrowLeft1, "translationX", 0, arrow1X);
		arrowLeft1Move.setDuration(baseDuration + 300);
		arrowLeft1Move.setStartDelay(arrowDelay);
		arrowLeft1Move.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft1Move);

		// arrow left 2
		ObjectAnimator arrowLeft2Fade = ObjectAnimator.ofFloat(arrowLeft2, "alpha", 0.6f, 0.0f);
		arrowLeft2Fade.setDuration(baseDuration + 200);
		arrowLeft2Fade.setStartDelay(stepDelay);
		arrowLeft2Fade.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft2Fade);
		ObjectAnimator arrowLeft2Move = ObjectAnimator.ofFloat(arrowLeft2, "translationX", 0, arrow2X);
		arrowLeft2Move.setDuration(baseDuration + 200);
		arrowLeft2Move.setStartDelay(stepDelay);
		arrowLeft2Move.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft2Move);

		// arrow left 3
		ObjectAnimator arrowLeft3Fade = ObjectAnimator.ofFloat(arrowLeft3, "alpha", 0.4f, 0.0f);
		arrowLeft3Fade.setDuration(baseDuration + 100);
		arrowLeft3Fade.setStartDelay(stepDelay *2);
		arrowLeft3Fade.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft3Fade);
		ObjectAnimator arrowLeft3Move = ObjectAnimator.ofFloat(arrowLeft3, "translationX", 0, arrow3X);
		arrowLeft3Move.setDuration(baseDuration + 100);
		arrowLeft3Move.setStartDelay(stepDelay *2);
		arrowLeft3Move.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft3Move);

		// arrow left 4
		ObjectAnimator arrowLeft4Fade = ObjectAnimator.ofFloat(arrowLeft4, "alpha", 0.2f, 0.0f);
		arrowLeft4Fade.setDuration(baseDuration);
		arrowLeft4Fade.setStartDelay(stepDelay *3);
		arrowLeft4Fade.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft4Fade);
		ObjectAnimator arrowLeft4Move = ObjectAnimator.ofFloat(arrowLeft4, "translationX", 0, arrow4X);
		arrowLeft4Move.setDuration(baseDuration);
		arrowLeft4Move.setStartDelay(stepDelay *3);
		arrowLeft4Move.setInterpolator(new DecelerateInterpolator());
		leftAnimators.add(arrowLeft4Move);

		leftSet.playTogether(leftAnimators);
		leftSet.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator arg0) {
			}
			
			public void onAnimationRepeat(Animator arg0) {
			}
			
			public void onAnimationEnd(Animator arg0) {
				if (!stopped) {
					resetArrows();
					leftSet.start();
				}
			}
			
			public void onAnimationCancel(Animator arg0) {
				resetArrows();
			}
		});
		leftEnterSet.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator arg0) {
			}
			
			public void onAnimationRepeat(Animator arg0) {
			}
			
			public void onAnimationEnd(Animator arg0) {
				if (!stopped) {
					circleDeskLeft.setOnHoverListener(hoverListener);
					leftSet.start();
				}
			}
			
			public void onAnimationCancel(Animator arg0) {
				resetArrows();
			}
		});
	}

	/**
	 * onTopEdge and onBottomEdge are called from handleTouch; onSideChanged comes from handler
	 * message 4 with the side, 0 or 1, that was hovered.
	 */
	public interface GestureListener {
		public void onTopEdge();
		public void onBottomEdge();
		public void onSideChanged(int side);
	}

	public void setGestureListener(GestureListener listener) {
		this.listener = listener;
	}

	/**
	 * 消除gesture
	 */
	private void resetGesture() {
		// Sets stopped before ending the sets: end() jumps each animator to its end and fires
		// onAnimationEnd, which would otherwise restart the loop or attach the desk hover
		// listener. With side -1 only the flags change.
		showing = false;
		stopped  = true;
		if (side == 1) {
			rightFrame.setOnHoverListener(null);
			circleDeskRight.setAlpha(0.0f);
			circleDeskRight.setOnHoverListener(null);
			// The enter set is ended first so its end callback, seeing stopped, neither attaches
			// the hover listener nor starts the pulse set.
			rightEnterSet.end();
			rightSet.end();
		} else if (side == 0) {
			leftFrame.setOnHoverListener(null);
			circleDeskLeft.setAlpha(0.0f);
			circleDeskLeft.setOnHoverListener(null);
			leftEnterSet.end();
			leftSet.end();
		}
		resetArrows();
	}

	/**
	 * Restores the current side's circles to scale 1 and alpha 0 and its arrows to translation 0;
	 * arrow alpha is left as is, since each pulse sets it again from its start value.
	 */
	private void resetArrows() {
		if (side == 1) {
			circleBigRight.setScaleX(1.0f);
			circleBigRight.setScaleY(1.0f);
			circleBigRight.setAlpha(0.0f);
			circleSmallRight.setScaleX(1.0f);
			circleSmallRight.setScaleY(1.0f);
			circleSmallRight.setAlpha(0.0f);
			arrowRight1.setTranslationX(0);
			arrowRight2.setTranslationX(0);
			arrowRight3.setTranslationX(0);
			arrowRight4.setTranslationX(0);
		} else if (side == 0) {
			circleBigLeft.setScaleX(1.0f);
			circleBigLeft.setScaleY(1.0f);
			circleBigLeft.setAlpha(0.0f);
			circleSmallLeft.setScaleX(1.0f);
			circleSmallLeft.setScaleY(1.0f);
			circleSmallLeft.setAlpha(0.0f);
			arrowLeft1.setTranslationX(0);
			arrowLeft2.setTranslationX(0);
			arrowLeft3.setTranslationX(0);
			arrowLeft4.setTranslationX(0);
		}
	}

	@Override
	public boolean onHover(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_EXIT:
			if (!switching) {
				resetGesture();
				setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Attached to a desk circle after its fade-in; the first hover enter, while no switch is
	 * running, sends the switch broadcast and starts the handler message chain.
	 */
	private OnHoverListener hoverListener = new OnHoverListener() {
		@Override
		public boolean onHover(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				if (!switching) {
					switching = true;
					sendSwitchDesktop();
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * Message chain for a switch: 2 posts 3 after 50 ms; 3 clears and hides the view and posts 4
	 * after 50 ms; 4 notifies the listener and posts 5 after 2000 ms; 5 clears switching. Message
	 * 1 just calls hide().
	 */
	final Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
				case 1:
					hide();
					break;
					
				case 2:
					sendEmptyMessageDelayed(3, 50);
					break;
					
				case 3:
					// Calls resetGesture directly because hide() would do nothing while switching
					// is true.
					resetGesture();
					setVisibility(View.GONE);
					sendEmptyMessageDelayed(4, 50);
					break;
					
				case 4:
					if (listener != null) {
						listener.onSideChanged(side);
						sendEmptyMessageDelayed(5, 2000);
					} else {
						// Without a listener there is nothing to wait for, so the switch ends here
						// instead of at message 5.
						switching = false;
					}	
					break;
					
				case 5:
					switching = false;
					break;
					
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns true when the event is taken as a side hover or lands in the top or bottom strip
	 * with coverCount 3. Zones are checked in order: right, left, top, bottom; for example on a
	 * 1920x1080 screen with initWidth 100 and initHeight 400, x > 1820 and 340 < y < 740 selects
	 * the right side.
	 */
	public boolean handleTouch(MotionEvent ev, int coverCount) {
		
		boolean isHover = true;
		if (showing || switching) {
			return false;
		}
		// Screen size is reloaded lazily when the height read at construction was 0.
		if (screenHeight == 0) {
			loadScreenSize();
		}
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		// Bounds are strict, and right is tested first, so a point inside both zones counts as
		// right.
		if (screenWidth - initWidth < x && (screenHeight - initHeight) / 2 < y &&
				y < (screenHeight + initHeight) / 2 && MotionEventUtils.isValid(ev)) {
			side = 1;
			isHover = true;

		}  else if (x < initWidth && (screenHeight - initHeight) / 2 < y &&
				y < (screenHeight + initHeight) / 2 && MotionEventUtils.isValid(ev)) {
			side = 0;
			isHover = true;
		}  else if (y < edgeHeight && coverCount == 3) {
			// 顶部边缘只通知一次，直到离开边缘区域
			if (listener != null && !edgeTriggered) {
				listener.onTopEdge();
			}
			// Set even when no listener is set, so the top callback cannot fire later for the same
			// stay in the strip; no hint is shown here.
			edgeTriggered = true;
			return isHover;
			
		}  else if (y > screenHeight - edgeHeight && coverCount == 3) {
			if (listener != null && !edgeTriggered) {
				listener.onBottomEdge();
			}
			edgeTriggered = true;
			return isHover;
			
		}  else {
			// A point outside every zone leaves side at its old value, but isHover is already
			// false so nothing is shown.
			isHover = false;
		}
		edgeTriggered = false;
		// coverCount can only cancel a hit: the left side needs coverCount of 2 or more, the right
		// side 2 or less, and side -1 never shows.
		switch (side) {
		case 0:
			if (coverCount <= 1) {
				isHover = false;
			}
			break;

		case 1:
			if (coverCount >= 3) {
				isHover = false;
			}
			break;

		default:
			isHover = false;
			break;
		}
		if (isHover) {
			showGesture();
		}
		return isHover;
	}

	private void showGesture() {
		// clearAlpha hides both sides' circles before the view turns visible, so the other side's
		// last frame does not show; stopped is cleared before starting so the end listeners keep
		// looping.
		if (!showing) {
			clearAlpha();
			setVisibility(View.VISIBLE);
			showing = true;
			stopped = false;

			// Only the chosen side's frame gets the exit listener and only its enter set starts.
			if (side == 1) {
				// 显示桌面区域
				rightFrame.setOnHoverListener(this);
				rightEnterSet.start();
			} else if (side == 0) {
				leftFrame.setOnHoverListener(this);
				leftEnterSet.start();
			}
		}
	}

	/**
	 * Zeroes alpha of the desk and pulse circles on both sides; arrows are not touched.
	 */
	private void clearAlpha() {
		circleDeskRight.setAlpha(0.0f);
		circleDeskLeft.setAlpha(0.0f);
		circleBigRight.setAlpha(0.0f);
		circleSmallRight.setAlpha(0.0f);
		circleSmallLeft.setAlpha(0.0f);
		circleBigLeft.setAlpha(0.0f);
	}

	/**
	 * Ignored while a switch is running; the handler hides the view itself at message 3.
	 */
	public void hide() {
		if (!switching) {
			resetGesture();
			setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void loadScreenSize() {
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getContext());
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Sends an implicit broadcast with a fixed action and no extras through the context given to
	 * the constructor.
	 */
	private void sendSwitchDesktop() {
		Intent intent = new Intent();
		intent.setAction("com.letv.start.switch.desktop");
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcast with a second fixed action, sent the same way as sendSwitchDesktop.
	 */
	public void sendFinishSwitchDesktop() {
		Intent intent = new Intent();
		intent.setAction("com.letv.finish.switch.desktop");
		context.sendBroadcast(intent);
	}
}
