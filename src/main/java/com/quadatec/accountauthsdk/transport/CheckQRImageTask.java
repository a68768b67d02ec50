package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server whether the QR code of this key has been confirmed; if so the reply holds the
 * auth code.
 */
public class CheckQRImageTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mKey;
	private String mAppId;
	private String mSecret;
	private CheckQRImageCallback mCallback;
	private CheckQRImageRunner mRunner;

	public interface CheckQRImageCallback {
		public void onQRImageChecked(boolean success, int errorCode, String authCode);
	}

	public CheckQRImageTask(Context context, String key, String appid, String secretcode,
			CheckQRImageCallback callback) {
		mContext = context;
		mKey = key;
		mAppId = appid;
		mSecret = secretcode;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner = new CheckQRImageRunner(mContext);
		mRunner.setParams(mKey, mAppId, mSecret);
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallback.onQRImageChecked(mRunner.getStatus(), mRunner.getErrorCode(), mRunner.getAuthCode());
	}
}
