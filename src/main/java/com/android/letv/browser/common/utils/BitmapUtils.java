package com.android.letv.browser.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Saves the bitmap as PNG in files/dir/fileName; returns the path, or null on failure.
     */
    public static String createBitmapToPng(Context context, Bitmap bitmap, String fileName, String dir) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves a snapshot of the view as a new PNG under files/dirName (named by the time, as
     * HistoryUtils names its thumbnails); returns the path or null.
     */
    public static String createBiamapToPng(Context context, View view, String dirName) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return createBitmapToPng(context, bitmap, System.currentTimeMillis() + ".png", dirName);
    }
}
