package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Trades an auth code for tokens on a worker thread and reports on the UI thread. The status is
 * the server's error code (-1 on success).
 */
public class GetAccessTokenTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mAppId;
	private String mSecret;
	private String mCode;
	private String mRedirectUri;
	private AccesssTokenGotCallback mCallback;
	private GetAccessTokenRunner mRunner;

	public interface AccesssTokenGotCallback {
		public void onAccesssTokenGot(boolean success, int status, String access_token,
				String refresh_token, String userID);
	}

	public GetAccessTokenTask(Context context, String appid, String secretcode, String code,
			String redirecturi, AccesssTokenGotCallback callback) {
		mContext = context;
		mAppId = appid;
		mSecret = secretcode;
		mCode = code;
		mRedirectUri = redirecturi;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner = new GetAccessTokenRunner(mContext);
		mRunner.setParams(mAppId, mSecret, mCode, mRedirectUri);
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallback.onAccesssTokenGot(mRunner.getStatus(), mRunner.getErrorCode(),
				mRunner.getAccessToken(), mRunner.getRefreshToken(), mRunner.getUid());
	}
}
