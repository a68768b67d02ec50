package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class GetUserInfoRunner extends BaseRunner {

	private static final String reqUrl = "/oauthopen/userbasic";

	public GetUserInfoRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
	}

	/**
	 * Sent as client_id, uid and access_token, like the top-info request.
	 */
	public void setParams(String clientId, String uId, String accessToken) {
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_UID, uId);
		mTransport.setParam(KEY_ACCESS_TOKEN, accessToken);
	}

	public void doWork() {
		doGetWork();
	}

	public boolean getStatus() {
		return (Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS)) == 1);
	}

	public String getUid() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_LETV_UID) : "";
	}

	public String getNickname() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_NICK_NAME) : "";
	}

	public String getFile300() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_FILE_300) : "";
	}

	public String getFile200() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_FILE_200) : "";
	}

	public String getFile70() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_FILE_70) : "";
	}

	public String getFile50() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_FILE_50) : "";
	}

	public int getErrorCode() {
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
