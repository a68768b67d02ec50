package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Trades a refresh token for new tokens on a worker thread and reports on the UI thread. The
 * status is the server's error code (-1 on success).
 */
public class RefreshTokenTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mAppId;
	private String mSecret;
	private String mRefreshToken;
	private String mRedirectUri;
	private RefreshedTokenGotCallback mCallback;
	private RefreshTokenRunner mRunner;

	public interface RefreshedTokenGotCallback {
		public void onRefreshedTokenGot(boolean success, int status, String user_id,
				String access_token, String refresh_token);
	}

	public RefreshTokenTask(Context context, String appid, String secretcode, String refreshtoken,
			String redirecturi, RefreshedTokenGotCallback callback) {
		mContext = context;
		mAppId = appid;
		mSecret = secretcode;
		mRefreshToken = refreshtoken;
		mRedirectUri = redirecturi;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner = new RefreshTokenRunner(mContext);
		mRunner.setParams(mAppId, mSecret, mRefreshToken, mRedirectUri);
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallback.onRefreshedTokenGot(mRunner.getStatus(), mRunner.getErrorCode(),
				mRunner.getUid(), mRunner.getAccessToken(), mRunner.getRefreshToken());
	}
}
