package com.android.letv.browser;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * The host's part of View.setAnimation on an ImageView (registered for every test and the start in
 * robolectric.properties). Robolectric runs a view's animation sized by its parent, which it takes
 * to be a View; a window's root view (the first-run guide's picture) has the window as parent, and
 * a fade-in there threw in the looper. Such an animation is sized by the view itself instead.
 */
@Implements(ImageView.class)
public class RootViewAnimation extends ShadowView {
    @RealObject
    private ImageView real;

    @Implementation
    @Override
    protected void setAnimation(Animation animation) {
        if (animation != null && real.getParent() != null && !(real.getParent() instanceof View)) {
            animation.initialize(real.getWidth(), real.getHeight(), real.getWidth(), real.getHeight());
        }
        super.setAnimation(animation);
    }
}
