package com.android.letv.browser.uikit.focus;

/**动画
 */
public abstract class BaseAnimator {
}
