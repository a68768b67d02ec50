// Stand-in for the system screenshot call (a hidden platform API of the vendor's system image that
// an app can't use here). No picture is taken: null, and the caller shows no screenshot.
package com.renmetor.common.util.system;

import android.graphics.Bitmap;

public class ScreenshotUtil {
    public static Bitmap takeScreenshot(int width, int height, int minLayer, int maxLayer) {
        return null;
    }
}
