/*
 * Fetches a user's profile with a GET that carries the client id, uid and access token as
 * parameters. On status 1, the result object gives the uid, nickname, four avatar sizes, mobile
 * and email; each getter reads one field and returns "" when the status is not 1. These are the
 * same keys that LetvAothSDKManager.checkNetwork fills with "" when offline. A key missing from a
 * successful result also gives "", through getJSONString.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class GetUserTopInfoRunner extends BaseRunner {

	private static final String reqUrl = "/oauthopen/usertop";
	
	public GetUserTopInfoRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
	}
	
	public void setParams(String clientId, String uId, String accessToken) {
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_UID, uId);
		mTransport.setParam(KEY_ACCESS_TOKEN, accessToken);
	}

	public void doWork() {
		// Unlike the token and QR runners, this request is sent as a GET.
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

	/**
	 * KEY_MOBILE is protected in BaseRunner, and it is reachable here because this class is a
	 * subclass.
	 */
	public String getMobile() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_MOBILE) : "";
	}

	public String getEmail() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_EMAIL) : "";
	}

	/**
	 * The result is -1 on success; on failure it is error_code parsed with safeInteger, where 0
	 * means it was missing.
	 */
	public int getErrorCode() {
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
