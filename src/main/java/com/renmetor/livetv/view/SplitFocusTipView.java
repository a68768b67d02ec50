/*
 * Positions a tip image so that it sits vertically centred on a target view, and hands the same
 * position and height to the slide line so that it can leave a gap there. The constructor inflates
 * the layout and reads the two dimensions once. setSplitView then recomputes the position each
 * time the target changes. show and hide toggle the whole view, while showTipImage only reveals
 * the image.
 */
package com.renmetor.livetv.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ifacetv.browser.R;

public class SplitFocusTipView extends FrameLayout {

    private boolean animating =  false;
    /**
     * Tag looked up inside the view passed to setSplitView; a match becomes the anchor instead of
     * that view.
     */
    private String splitViewTag = "SplitView";

    private ImageView tipImage;
    /**
     * Amount subtracted from the anchor's global top, read once from resources in pixels.
     */
    private int tipOffsetY;
    /**
     * Height of the tip image, used to centre it on the anchor and passed on as the slide line's
     * gap size.
     */
    private int tipHeight;

    private ObjectAnimator tipAnimator;
    private SlideLineView slideLineView;

    public SplitFocusTipView(Context context) {
        this(context, null);
    }

    public SplitFocusTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitFocusTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.split_focus_tip_view, this);

        tipImage = (ImageView) findViewById(R.id.img_foucs_tip);
        tipOffsetY = (int) getResources().getDimension(R.dimen.channel_category_tip_offset_y);
        tipHeight = (int) getResources().getDimension(R.dimen.channel_app_split_focus_tip_height);

        slideLineView=(SlideLineView) findViewById(R.id.split_line_view);

    }

    /**
     * A null view leaves the current tip position unchanged.
     */
    public void setSplitView(View view) {

        if(view==null)
            return;

        // Ending a running tip animation first keeps it from writing a stale position over the one
        // computed below.
        if (tipAnimator != null)
            tipAnimator.end();

        View splitView;

        // Prefer the tagged child as the anchor, else the view itself
        if (view.findViewWithTag(splitViewTag) != null) {
            splitView = view.findViewWithTag(splitViewTag);
        } else {
            splitView=view;
        }

        MarginLayoutParams tipLayoutParams = (MarginLayoutParams) tipImage.getLayoutParams();
        Rect splitRect = new Rect();
        // The anchor's visible bounds in window coordinates; tipOffsetY shifts their top into this
        // view's space.
        splitView.getGlobalVisibleRect(splitRect);
        int top = splitRect.top - tipOffsetY;
        // Worked example: top 300, height 100, tipOffsetY 20 and tipHeight 40 give 280 + (100 -
        // 40) / 2 = 310.
        int topMargin = (splitRect.height() - tipHeight) / 2;
        tipLayoutParams.topMargin = top + topMargin;
        tipImage.setY(tipLayoutParams.topMargin);
        // Clearing the translation stops an earlier offset from adding to the new Y.
        tipImage.setTranslationY(0);
        tipImage.setLayoutParams(tipLayoutParams);
        tipImage.setVisibility(View.VISIBLE);

        // The slide line receives the same top and height, so the gap in the line matches the tip
        // image.
        slideLineView.setGap(tipLayoutParams.topMargin,tipHeight);
    }

    public void showTipImage(){
        tipImage.setVisibility(View.VISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
