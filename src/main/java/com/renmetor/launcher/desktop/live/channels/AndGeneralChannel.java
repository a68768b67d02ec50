/*
 * Channel model that downloads its two images on demand through a Volley request queue. setVolley
 * must be called before either update method, since both add their request to that queue. Each
 * update method returns at once when its URL is empty or its bitmap is already loaded. Otherwise
 * it stores the decoded bitmap and runs the caller's callback on success.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.altetro.alibs.log.AppLog;
import android.text.TextUtils;
import com.altetro.live.data.GeneralChannel;

public class AndGeneralChannel extends GeneralChannel {
    private static final String TAG = AndGeneralChannel.class.getSimpleName();

    private RequestQueue requestQueue;

    @Override
    public String toString() {
        // Puts a fixed bracketed label in front of the parent's text.
        return String.format("[%s]%s", "And普通频道", super.toString());
    }

    /**
     * 角标图片
     */
    public Bitmap subtitlePic;
    /**
     * 折扣图片
     */
    public Bitmap discountIcon;

    public void setVolley(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public AndGeneralChannel(String sourceId, String name) {
        super(sourceId, name);
    }

    public void updateSubtitlePic(final Runnable callback) {
        AppLog.debug("HQGW", "updateSubtitlePic(" + callback + ")");
        // Once a picture is stored, later calls return immediately; until then, each call with a
        // URL sends a new request.
        if (TextUtils.isEmpty(subtitlePicUrl) || subtitlePic != null) {
            return;
        }
        // Width and height limits of 0 make Volley decode the image at full size, using the
        // ARGB_8888 config.
        ImageRequest request = new ImageRequest(subtitlePicUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap subtitlePic) {
                AppLog.debug("HQGW", "onResponse(" + subtitlePic + ")");
                AndGeneralChannel.this.subtitlePic = subtitlePic;
                if (callback != null) {
                    callback.run();
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the bitmap stays null and the callback is not run, so a later call
                // tries again.
                AppLog.error(TAG, error.toString());
            }
        });
        requestQueue.add(request);
    }

    public void updateDiscountIcon(final Runnable callback) {
        AppLog.debug(TAG, "updateDiscountIcon(" + callback + ")");
        AppLog.debug("HQGW", "updateDiscountIcon(" + callback + ")");
        // Same rules as updateSubtitlePic, applied to the discount icon and its URL.
        if (TextUtils.isEmpty(discountIconUrl) || discountIcon != null) {
            return;
        }
        ImageRequest request = new ImageRequest(discountIconUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap discountIcon) {
                AppLog.debug("HQGW", "onResponse(" + discountIcon + ")");
                AndGeneralChannel.this.discountIcon = discountIcon;
                if (callback != null) {
                    callback.run();
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error(TAG, error.toString());
            }
        });
        requestQueue.add(request);
    }
}
