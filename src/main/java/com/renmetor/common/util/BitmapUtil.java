package com.renmetor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

public class BitmapUtil {

    /**
     * Decodes a bitmap resource in RGB_565 (backgrounds need no alpha, half the memory). Null when
     * the resource is not a bitmap.
     */
    public static BitmapDrawable loadDrawable(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The bitmap stretched to the full screen; null for a null bitmap.
     */
    public static Bitmap scaleToScreen(Bitmap bitmap, DisplayMetrics metrics) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == metrics.widthPixels && bitmap.getHeight() == metrics.heightPixels) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, metrics.widthPixels, metrics.heightPixels, true);
    }
}
