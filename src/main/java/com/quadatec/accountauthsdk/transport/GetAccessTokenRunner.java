/*
 * Exchanges an auth code for tokens by POSTing the client id, secret, code and redirect URI. When
 * the status is 1, the result object supplies the user id, access token and refresh token.
 * Otherwise each of those getters returns "", and getErrorCode gives the server's error code.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class GetAccessTokenRunner extends BaseRunner {

	private static final String reqUrl = "/oauthopen/accesstoken";

	public GetAccessTokenRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
	}

	public void setParams(String clientId, String secretId, String code, String redirecturi) {
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_CLIENT_SECRET, secretId);
		mTransport.setParam(KEY_CODE, code);
		// The redirect URI is sent as given; no check is made here that it matches anything.
		mTransport.setParam(KEY_REDIRECT_URI, redirecturi);
	}

	public void doWork() {
		doPostWork();
	}

	/**
	 * Status 1 means success; a missing or non-numeric status parses to 0 and reads as failure.
	 */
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

	/**
	 * The result is -1 on success; on failure it is the parsed error_code, or 0 if that is
	 * missing.
	 */
	public int getErrorCode() {
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
