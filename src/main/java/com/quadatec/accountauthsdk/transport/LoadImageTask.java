/*
 * Downloads an image from a URL on a background thread through ImageCache. If the download gives
 * an image, it saves it into the app cache directory as a file named after the uid. The callback
 * then receives the uid, the Drawable and the saved file name on the main thread, in
 * onPostExecute.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.quadatec.accountauthsdk.ImageCache;

public class LoadImageTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mUID;
	private String mImageUrl;
	private Drawable mImage;
	private String mLocalIconName;
	private LoadImageCallback mCallback;

	public interface LoadImageCallback {
		public void onImageLoaded(String uid, Drawable image,String localIconName);
	}

	public LoadImageTask(Context context, String uid, String imageUrl,
			LoadImageCallback callback) {
		mContext = context;
		mUID = uid;
		mImageUrl = imageUrl;
		mCallback = callback;
		mImage = null;
		mLocalIconName = null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// If nothing loads, the callback still runs, with a null image and a null file name.
		mImage = ImageCache.loadImageFromUrl(mImageUrl, "src");
		if (mImage != null) {
			ImageCache.convertToBitmap(mImage);
			String iconName = mUID + "."; 
			Bitmap.CompressFormat picFormat = Bitmap.CompressFormat.PNG;
			String fmtStr = mImageUrl.toLowerCase();
			// The format comes from how the URL ends, after lowercasing. A URL ending in ".JPG" or
			// ".jpeg" saves as uid.jpg in JPEG; any other ending, including a trailing query
			// string, saves as uid.png in PNG.
			if(fmtStr.endsWith("jpg") || fmtStr.endsWith("jpeg")){
				iconName += "jpg";
				picFormat = Bitmap.CompressFormat.JPEG;
			} else {
				iconName += "png";
			}
			// Save bitmap to the cache directory
			String iconFilePath = mContext.getCacheDir() + "/" + iconName;
			if (ImageCache.saveBitmap(ImageCache.convertToBitmap(mImage),
					iconFilePath, picFormat)) {
				// The name is set only when the save succeeds; otherwise the callback gets the
				// image with a null name.
				mLocalIconName = iconName;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The callback is invoked unconditionally, so it must not be null.
		mCallback.onImageLoaded(mUID, mImage, mLocalIconName);
	}
}
