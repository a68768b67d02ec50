package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the user's info with mobile and email. The reply carries no token, so the one passed in
 * is handed back.
 */
public class GetUserTopInfoTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private String mAppId;
	private String mUid;
	private String mToken;
	private UserTopInfoGotCallback mCallback;
	private GetUserTopInfoRunner mRunner;

	public interface UserTopInfoGotCallback {
		public void onUserTopInfoGot(boolean success, int status, String letvUID, String nickName,
				String accessToken, String file_300, String file_200, String file_70, String file_50,
				String mobile, String email);
	}

	public GetUserTopInfoTask(Context context, String appid, String uid, String token,
			UserTopInfoGotCallback callback) {
		mContext = context;
		mAppId = appid;
		mUid = uid;
		mToken = token;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner = new GetUserTopInfoRunner(mContext);
		mRunner.setParams(mAppId, mUid, mToken);
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallback.onUserTopInfoGot(mRunner.getStatus(), mRunner.getErrorCode(), mRunner.getUid(),
				mRunner.getNickname(), mToken, mRunner.getFile300(),
				mRunner.getFile200(), mRunner.getFile70(), mRunner.getFile50(),
				mRunner.getMobile(), mRunner.getEmail());
	}
}
