package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server for a new login QR code: its text, the address of its image and the key to poll
 * it with.
 */
public class CreateQRImageTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mAppId;
	private String mSecret;
	private QRImageGotCallback mCallback;
	private CreateQRImageRunner mRunner;

	public interface QRImageGotCallback {
		public void onQRImageGot(boolean success, int errorCode, String qrText, String qrImageUrl,
				String key);
	}

	public CreateQRImageTask(Context context, String appid, String secretcode,
			QRImageGotCallback callback) {
		mContext = context;
		mAppId = appid;
		mSecret = secretcode;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner = new CreateQRImageRunner(mContext);
		mRunner.setParams(mAppId, mSecret);
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallback.onQRImageGot(mRunner.getStatus(), mRunner.getErrorCode(),
				mRunner.getQRTextAddress(), mRunner.getQRImageAddress(), mRunner.getQRKey());
	}
}
