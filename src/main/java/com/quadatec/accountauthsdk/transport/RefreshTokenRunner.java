package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class RefreshTokenRunner extends BaseRunner {

	private static final String reqUrl = "/oauthopen/refreshtoken";

	public RefreshTokenRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
	}

	/**
	 * Trades a refresh token for new tokens, sent as client_id, client_secret, refreshtoken and
	 * redirect_uri.
	 */
	public void setParams(String clientId, String secretId, String refreshToken, String redirecturi) {
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_CLIENT_SECRET, secretId);
		mTransport.setParam(KEY_REFRESHTOKEN, refreshToken);
		mTransport.setParam(KEY_REDIRECT_URI, redirecturi);
	}

	public void doWork() {
		doPostWork();
	}

	public boolean getStatus() {
		return (Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS)) == 1);
	}

	public String getUid() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_LETV_UID) : "";
	}

	public String getAccessToken() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_ACCESS_TOKEN) : "";
	}

	public String getRefreshToken() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_REFRESH_TOKEN) : "";
	}

	public int getErrorCode() {
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
