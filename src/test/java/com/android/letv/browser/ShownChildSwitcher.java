package com.android.letv.browser;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's part of ViewSwitcher.getNextView (registered for every test and the start in
 * robolectric.properties): as on Android, the child that is not shown.
 * Robolectric's ViewAnimator keeps the shown child in a field of its own, while Android's
 * getNextView reads ViewAnimator's, which then stays 0; so TextSwitcher.setText would write every
 * value into the second child and, every other time, show the first one (empty) instead.
 */
@Implements(ViewSwitcher.class)
public class ShownChildSwitcher extends ShadowViewAnimator {
    @RealObject
    private ViewSwitcher real;

    @Implementation
    protected View getNextView() {
        return real.getChildAt(real.getDisplayedChild() == 0 ? 1 : 0);
    }
}
