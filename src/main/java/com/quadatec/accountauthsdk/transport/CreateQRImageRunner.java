/*
 * Asks the server to create a new QR login for a client id and secret. It POSTs the qr_oauth type,
 * the credentials and the device IPv4. On status 1, the result object carries the QR text, the QR
 * image URL and a key, and each getter reads its own field on demand. Every getter checks the
 * status again, so after a failed request all three return "".
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

public class CreateQRImageRunner extends BaseRunner {

	private Context mContext;
	private static final String reqUrl = "/oauthapp/createQuickLogin";

	private static final String KEY_KEY = "key";
	private static final String KEY_QR_TEXT = "qr_text";
	private static final String KEY_QR_URL = "qr_url";
	private static final String KEY_QR_OAUTH = "qr_oauth";

	public CreateQRImageRunner(Context context) {
		super(getIptvServiceAddr(context, PROTO_HTTPS) + reqUrl,context);
		mContext = context;
	}

	public void setParams(String clientId, String secretId) {
		mTransport.setParam(KEY_TYPE, KEY_QR_OAUTH);
		mTransport.setParam(KEY_CLIENT_ID, clientId);
		mTransport.setParam(KEY_CLIENT_SECRET, secretId);
		if (mContext == null)
			mContext = getContext();
		// The ip parameter is "" when no IPv4 address is found.
		mTransport.setParam(KEY_IP, Utils.getIpAddr(mContext));
	}

	public void doWork() {
		doPostWork();
	}

	public boolean getStatus() {
		return (Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS)) == 1);
	}

	public String getQRTextAddress() {
		// Each call re-reads the status and the result object from the stored response.
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_QR_TEXT) : "";
	}

	public String getQRImageAddress() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_QR_URL) : "";
	}

	public String getQRKey() {
		return getStatus() ? Utils.getJSONString(mTransport.getJSONObjResponse(KEY_RESULT), KEY_KEY) : "";
	}

	/**
	 * The result is -1 on success; on failure it is error_code parsed with safeInteger, where 0
	 * means the field was missing or not numeric.
	 */
	public int getErrorCode() {
		return !getStatus() ? Utils.safeInteger(getErrCode()) : -1;
	}
}
