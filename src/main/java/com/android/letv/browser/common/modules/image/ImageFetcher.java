package com.android.letv.browser.common.modules.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images (URLs, file paths, resources) into ImageViews through Glide.
 */
public class ImageFetcher {

    private static ImageFetcher sInstance;

    private ImageFetcher() {
    }

    public static synchronized ImageFetcher asInstance() {
        if (sInstance == null) {
            sInstance = new ImageFetcher();
        }
        return sInstance;
    }

    public void load(int resId, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public void load(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public void load(String url, ImageView imageView, int placeholderResId) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId)
                .error(placeholderResId).into(imageView);
    }

    @SuppressWarnings("unchecked")
    public void load(String url, ImageView imageView, RequestListener listener) {
        Glide.with(imageView.getContext()).load(url).listener(listener).into(imageView);
    }

    /**
     * The image at its own size, not scaled down to the view.
     */
    public void loadNoCompress(String url, ImageView imageView, int placeholderResId) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId)
                .error(placeholderResId).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imageView);
    }

    /**
     * The image with corners rounded by radius (pixels).
     */
    public void loadAsRound(String url, ImageView imageView, float radius) {
        Context context = imageView.getContext();
        Glide.with(context).load(url).transform(new RoundTransformation(context, radius))
                .into(imageView);
    }

    private static class RoundTransformation extends BitmapTransformation {

        private final float radius;

        RoundTransformation(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(),
                    Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()),
                    radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "round-" + radius;
        }
    }
}
