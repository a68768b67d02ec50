/*
 * Measures the default display once and fills the shared MouseState with pointer bounds and a
 * density-based step. It then answers sensitivity and bounds questions for MouseController. Screen
 * height is the real height only at extra-high density or above; otherwise it is derived as 16:9
 * from the width. Density and sensitivity are read fresh on each call.
 */
package com.android.letv.browser.mouse.model;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.common.utils.UiTypeTool;
import com.android.letv.browser.mouse.MouseContract;

/**
 * @ClassName: MouseMotionImpl
 */
public class MouseMotionImpl implements MouseContract.MouseMotion {

    /** 
     * sensitivity：移动的敏感度
     * baseStep：基础位移量
     * screenSize：屏幕像素大小
     */
    private int sensitivity = -2,baseStep = 0 ;
    
    private int[] screenSize = new int[2];

    MouseState state = MouseState.getInstance();
    
    public MouseMotionImpl(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager window = (WindowManager) BrowserApplication.getBrowserApp()
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = window.getDefaultDisplay();
        d.getMetrics(dm);
        screenSize[0] = dm.widthPixels;
        if(dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH){
            screenSize[1]= dm.heightPixels;
        }else{
            // For example a width of 1280 gives a height of 720.
            screenSize[1] = (int)(screenSize[0]*9)/16;
        }
        // Both calls write into the shared MouseState, which the controller reads right after this
        // constructor returns.
        updateStep();
        applyBounds();
    }

    @Override
    public int[] getScreenSize() {
        return screenSize;
    }

    @Override
    public float getDensity() {
         return BrowserApplication.getBrowserApp().getResources()
                .getDisplayMetrics().density;
    }

    private void applyBounds() {
        // Bounds sit 2 pixels inside the screen: 1920 by 1080 gives maxX 1918 and maxY 1078.
        state.setMaxX(screenSize[0] - 2);
        state.setMaxY(screenSize[1] - 2);
    }
    
    public void updateStep() {
        state.setStep(computeStep());
    }
    
    @Override
    public int getSensitivity() {
        // Read from the mouse_setting preferences on every call, defaulting to 0 when unset.
        sensitivity = BrowserApplication.getBrowserApp()
                .getSharedPreferences("mouse_setting", Context.MODE_PRIVATE)
                .getInt("mouse_sensitivity", 0);
        return sensitivity;
    }

    private int computeStep() {
        float density = getDensity();
        if(UiTypeTool.getIsAtvUI()){
            // ATV UI uses 70% of 16 dp: density 1.5 gives (int)(24 * 0.7) = 16. Otherwise 16 dp:
            // density 1.5 gives 24.
            baseStep = (int) ((16 * density) * 0.7);
        }else{
            baseStep = (int) (density * 16);
        }
        return baseStep;
    }

    @Override
    public MouseState getState() {
        return state;
    }

    @Override
    public boolean canMove(float imageXY, boolean isHorizontalX) {
        if (isHorizontalX) {
            // The step is added to the caller's coordinate, and the result is false when that
            // lands past the screen edge, below 0, or at 0 vertically. Otherwise the coordinate
            // itself must lie strictly between 0 and the screen size. With width 1920 and step 24,
            // x 1900 fails because 1924 > 1920.
            if ((imageXY + state.getStep()) > screenSize[0] || (imageXY + state.getStep()) < 0)
                return false;
            if ((imageXY > 0) && imageXY < screenSize[0])
                return true;
            return false;
        } else {
            if ((imageXY + state.getStep()) > screenSize[1] || (imageXY + state.getStep()) <= 0)
                return false;
            if ((imageXY > 0) && imageXY < screenSize[1])
                return true;
            return false;
        }
    }


}
