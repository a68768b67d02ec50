/*
 * Groups the interfaces that link the on-screen pointer's parts. MouseViewApi is what
 * MouseController drives on the view. MouseCallback is the empty type the controller hands to the
 * view. MouseMotion supplies screen size, density, sensitivity, the shared MouseState and bounds
 * checks.
 */
package com.android.letv.browser.mouse;

import com.android.letv.browser.mouse.model.MouseState;

/**
 * @ClassName: MouseContract
 */
public interface MouseContract {

    
    /** 
     * @Title: MouseViewApi 
     * @Description: 鼠标View的对外方法
     */
    public interface MouseViewApi {
        
        void initialize();
        
        void show();
        
        void hide();

        boolean isHidden();

        void reset();
        
        void refresh();

        int getLightImageState();
        
        int getMouseImageState();

        float getMouseImageX();

        float getMouseImageY();

        void setLightImageState(int state);

        void setMouseImageState(int state);

        void setMouseImageX(float x);

        void setMouseImageY(float y);

        
        /**
         * MouseController calls this with itself before initialize.
         */
        void setPrsentToView(MouseCallback prsentToView);
    }
    
    
    
    /** 
     * @ClassName: MouseCallback 
     * @Description: View端调用Controller端方法的回调接口
     */
    public interface MouseCallback {

    }

    public interface MouseMotion{
        public int[] getScreenSize();
        public float getDensity();
        public int getSensitivity();
        public MouseState getState();
        /**
         * isHorizontalX picks the width bound when true and the height bound when false.
         */
        public boolean canMove(float x,boolean isHorizontalX);
    }
    
    
}
