/*
 * Static helpers that run card animations on a view: an arbitrary anim resource, fixed reduce and
 * enlarge resources, or scale animations built in code around the view's center. Each helper that
 * attaches an animation first clears the view's current one, and all of those except playAnimation
 * force fill-after so the view keeps its end state.
 */
package com.android.letv.browser.uikit.focus;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.android.letv.browser.uikit.R;

/**title card 动画
 */
public class CardAnimator extends BaseAnimator{

    /**
     * 播放动画
     * @param animResId anim资源id
     * @param listener 监听
     */
    public static void playAnimation(View view, int animResId, Animation.AnimationListener listener) {
        // Fill-after is not forced here, so whether the view keeps its end state depends on the
        // anim resource.
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animResId);
        anim.setAnimationListener(listener);
        view.clearAnimation();
        view.setAnimation(anim);

        anim.start();
    }

    public static void reduceCard(final View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.uikit_card_reduce);

        anim.setFillAfter(true);
        view.clearAnimation();
        // Unlike the other helpers this uses startAnimation, which also invalidates the view so it
        // redraws.
        view.startAnimation(anim);
        anim.start();
    }

    public static void enlargeCard(final View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.uikit_card_enlarge);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        anim.setFillAfter(true);
        view.clearAnimation();
        view.setAnimation(anim);

        anim.start();
    }

    /**
     * 缩放
     */
    public static void scaleCard(final View view, float fromScale, float toScale, long duration) {
        ScaleAnimation anim = createScaleAnimation(fromScale, toScale, duration);

        anim.setFillAfter(true);
        view.clearAnimation();
        view.setAnimation(anim);

        anim.start();
    }

    /**
     * 从放大(1.2倍)的view 缩放到指定大小
     */
    public static void scaleFromEnlarged(final View view, float fromScale, float toScale, long duration) {
        // Same axis mapping as scaleCard, but starting from 1.2: scaleFromEnlarged(v, 1f, 1f, 200)
        // shrinks a 1.2x view back to normal size over 200 ms.
        Animation anim = createScaleAnimation(1.2F, fromScale, 1.2F, toScale, duration, null);
        anim.setFillAfter(true);
        view.clearAnimation();
        view.setAnimation(anim);

        anim.start();
    }


    /**
     * 创建缩放动画
     * @param duration 动画持续时间
     */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY, long duration
            , Animation.AnimationListener listener) {
        // Pivot 0.5 relative to self on both axes scales about the view's center; X and Y ranges
        // are separate, so the axes can end at different sizes.
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5F
                , Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        return anim;
    }

    public static ScaleAnimation createScaleAnimation(float fromScale, float toScale, long duration) {
        // Both axes start at 1; fromScale becomes the X end value and toScale the Y end value, so
        // scaleCard(v, 1.1f, 1.1f, 150) grows the view by 10% over 150 ms.
        return createScaleAnimation(1F, fromScale, 1F, toScale, duration, null);
    }
}
