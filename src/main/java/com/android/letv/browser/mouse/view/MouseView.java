package com.android.letv.browser.mouse.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.letv.browser.R;
import com.android.letv.browser.mouse.MouseContract;

/**
 * The virtual mouse's pointer: a full-screen window over the page that takes neither focus nor
 * touches, so the events MouseController injects at the pointer reach the page beneath. The
 * pointer image sits at the mouse position; the light marks where the pointer meets the screen's
 * edge. The image states are view visibilities: 0 shown, 4 hidden.
 */
public class MouseView extends FrameLayout implements MouseContract.MouseViewApi {

    private ImageView mouseImage;
    private ImageView lightImage;
    private MouseContract.MouseCallback callback;
    private boolean hidden = true;
    private float mouseX, mouseY;

    public MouseView(Context context) {
        super(context);
    }

    /**
     * Builds the pointer and the light, with the pointer in the middle of the screen.
     */
    @Override
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.mouse_control_layout, this);
        mouseImage = (ImageView) findViewById(R.id.mouse);
        lightImage = (ImageView) findViewById(R.id.pointer_light);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        setMouseImageX(dm.widthPixels / 2);
        setMouseImageY(dm.heightPixels / 2);
    }

    /**
     * Adds the pointer's window on the first call.
     */
    @Override
    public void show() {
        if (getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .addView(this, params);
        }
        setVisibility(VISIBLE);
        hidden = false;
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        hidden = true;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Puts the light on the pointer's place.
     */
    @Override
    public void reset() {
        lightImage.setTranslationX(mouseX - lightImage.getWidth() / 2f);
        lightImage.setTranslationY(mouseY - lightImage.getHeight() / 2f);
    }

    /**
     * Draws the pointer again at the mouse position.
     */
    @Override
    public void refresh() {
        mouseImage.setTranslationX(mouseX);
        mouseImage.setTranslationY(mouseY);
        invalidate();
    }

    @Override
    public int getLightImageState() {
        return lightImage.getVisibility();
    }

    @Override
    public int getMouseImageState() {
        return mouseImage.getVisibility();
    }

    @Override
    public float getMouseImageX() {
        return mouseX;
    }

    @Override
    public float getMouseImageY() {
        return mouseY;
    }

    @Override
    public void setLightImageState(int state) {
        lightImage.setVisibility(state);
    }

    @Override
    public void setMouseImageState(int state) {
        mouseImage.setVisibility(state);
    }

    @Override
    public void setMouseImageX(float x) {
        mouseX = x;
        mouseImage.setTranslationX(x);
    }

    @Override
    public void setMouseImageY(float y) {
        mouseY = y;
        mouseImage.setTranslationY(y);
    }

    @Override
    public void setPrsentToView(MouseContract.MouseCallback prsentToView) {
        callback = prsentToView;
    }
}
