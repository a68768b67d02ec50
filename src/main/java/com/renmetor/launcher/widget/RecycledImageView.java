package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.altetro.alibs.log.AppLog;

/**
 * An image view that logs and swallows drawing errors, such as those caused by a recycled bitmap.
 */
public class RecycledImageView extends ImageView {

	private static final String TAG = RecycledImageView.class.getSimpleName();

	public RecycledImageView(Context context) {
		super(context);
	}

	public RecycledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Any exception from drawing is caught, not only one from a recycled bitmap. It is logged and
	 * the frame is left without the image.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			super.onDraw(canvas);
		} catch (Exception e)
		{
			AppLog.error(TAG, " RecycledImageView error trying to use a recycled bitmap");
		}
	}

}
