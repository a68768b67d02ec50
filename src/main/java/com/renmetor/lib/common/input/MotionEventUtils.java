package com.renmetor.lib.common.input;

import android.view.MotionEvent;

public class MotionEventUtils {

    /**
     * A pointer event that lies on the screen: coordinates not negative (air mice report -1 when
     * the pointer leaves).
     */
    public static boolean isValid(MotionEvent event) {
        return event != null && event.getPointerCount() > 0
                && event.getX() >= 0 && event.getY() >= 0;
    }
}
