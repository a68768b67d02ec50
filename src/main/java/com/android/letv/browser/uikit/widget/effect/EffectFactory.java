/*
 * Maps an integer key to a CanvasEffect: NO_OP_EFFECT yields a new NoOpCanvasEffect on each call,
 * and any other key yields null.
 */
package com.android.letv.browser.uikit.widget.effect;

public class EffectFactory {
    public final static int NO_OP_EFFECT = 1;
    public static CanvasEffect createEffect(int key) {

        CanvasEffect effect = null;
        switch (key) {
            case NO_OP_EFFECT:
                effect = new NoOpCanvasEffect();
                break;
        }

        return effect;
    }
}
