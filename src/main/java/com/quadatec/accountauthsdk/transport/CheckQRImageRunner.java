/*
 * Polls whether the QR login identified by a key has been confirmed. It POSTs the key, the
 * qr_oauth type, the client id and secret, and the device IPv4. When the response status is 1, the
 * code field of the result object is returned as the auth code.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class CheckQRImageRunner extends BaseRunner {

	private static final String reqUrl = "/oauthapp/checkQuickLogin";

	private Context mContext;

	private static final String KEY_KEY = "key";
	private static final String KEY_QR_TEXT = "qr_text";
	private static final String KEY_QR_OAUTH = "qr_oauth";

	public CheckQRImageRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
		mContext = context;
	}

	public void setParams(String key, String clientId, String secretId) {
		mTransport.setParam(KEY_KEY, key);
		mTransport.setParam(KEY_TYPE, KEY_QR_OAUTH);
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_CLIENT_SECRET, secretId);
		// The constructor already stores the context; this only falls back to the base class copy
		// if it is null.
		if (mContext == null)
			mContext = getContext();
		// The ip parameter is "" when no IPv4 address is found.
		mTransport.setParam(KEY_IP, Utils.getIpAddr(mContext));
	}

	public void doWork() {
		doPostWork();
	}

	public boolean getStatus() {
		// A missing or non-numeric status parses to 0, so it reads as not confirmed.
		return (Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS)) == 1);
	}

	public String getAuthCode() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_CODE) : "";
	}

	public int getErrorCode() {
		// The result is -1 on success; on failure it is the parsed error_code, or 0 if that field
		// cannot be parsed.
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
