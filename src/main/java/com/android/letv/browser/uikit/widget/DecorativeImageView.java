/*
 * Image view that paints an extra canvas effect over its image. The effect comes from the factory
 * when the view is built, receives each new size so it can lay itself out, and is drawn after the
 * image so it appears on top.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.letv.browser.uikit.widget.effect.CanvasEffect;
import com.android.letv.browser.uikit.widget.effect.EffectFactory;

public class DecorativeImageView extends ImageView{
    private CanvasEffect decoration;

    public DecorativeImageView(Context context) {
        super(context);

        initDecoration();
    }

    public DecorativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDecoration();
    }

    public DecorativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDecoration();
    }

    private void initDecoration(){
        // Each constructor calls this, so the effect is set up however the view is built.
        decoration = EffectFactory.createEffect(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With these null checks the view still works as a plain image if no effect was created.
        if(null != decoration){
            decoration.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (decoration != null) {
            decoration.draw(canvas);
        }
    }
}
