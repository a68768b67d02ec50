package com.quadatec.accountauthsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The SDK's entry point. Each call keeps the client id, secret and callback in the static fields
 * that GetUserInfoService and the QR screen read, then starts the request there. Results come
 * back on the UI thread; error code 0 means success.
 */
public class LetvAccountAuthSDK {

	public interface GetAuthCodeCallback {
		public void onAuthCodeGot(int errorCode, String authCode);
	}

	public interface GetAccessTokenCallback {
		public void onAccessTokenGot(int errorCode, String uid, String access_token, String refresh_token);
	}

	public interface GetUserInfoCallback {
		public void onUserInfoGot(int errorCode, HashMap<String, Object> userInfo);
	}

	/**
	 * Which info request GetUserInfo (and the retry after a token refresh) sends: basic info, or
	 * top info with mobile and email. Set by GetAuthCode.
	 */
	public static final int REQUEST_BASIC_INFO = 0;
	public static final int REQUEST_TOP_INFO = 1;
	public static int REQUEST_INFO_TYPE = REQUEST_BASIC_INFO;

	public static String appid;
	public static String appsecret;
	// The auth code comes from the device or the QR screen, not from a browser redirect.
	public static String redirect_uri = "";

	public static GetAuthCodeCallback mGetAuthCodeCallback;
	public static GetAccessTokenCallback mGetAccessTokenCallback;
	public static GetAccessTokenCallback mRefreshTokenCallback;
	public static GetUserInfoCallback mGetUserInfoCallback;

	private static LetvAccountAuthSDK sInstance;
	private final Context mContext;

	private LetvAccountAuthSDK(Context context) {
		mContext = context;
	}

	public static synchronized LetvAccountAuthSDK getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new LetvAccountAuthSDK(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A vendor TV carries the system account provider that hands out auth codes.
	 */
	public boolean isLetvDevice() {
		return mContext.getPackageManager().resolveContentProvider(Utils.CONTENT_URI.getAuthority(), 0) != null;
	}

	/**
	 * Reads the auth code the device's signed-in account issued for this app: 20109 when the
	 * device has none, 20102 when it was issued to another app id.
	 */
	public void GetAuthCode(String clientId, String clientSecret, int requestInfoType, GetAuthCodeCallback callback) {
		setClient(clientId, clientSecret);
		REQUEST_INFO_TYPE = requestInfoType;
		String[] code = Utils.getAccountAuthCode(mContext);
		if (TextUtils.isEmpty(code[0])) {
			callback.onAuthCodeGot(20109, "");
		} else if (!clientId.equals(code[1])) {
			callback.onAuthCodeGot(20102, "");
		} else {
			callback.onAuthCodeGot(0, code[0]);
		}
	}

	/**
	 * Opens the QR login screen; the auth code arrives once the code has been scanned and
	 * confirmed.
	 */
	public void GetQRAuthCode(String clientId, String clientSecret, GetAuthCodeCallback callback) {
		setClient(clientId, clientSecret);
		mGetAuthCodeCallback = callback;
		Intent intent = new Intent(mContext, QRCodeAuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void GetAccessToken(String clientId, String clientSecret, GetAccessTokenCallback callback, String authCode) {
		setClient(clientId, clientSecret);
		mGetAccessTokenCallback = callback;
		GetUserInfoService.getAccessToken(mContext, authCode);
	}

	public void GetUserInfo(String clientId, String clientSecret, GetUserInfoCallback callback,
			String uid, String accessToken, String refreshToken) {
		setClient(clientId, clientSecret);
		mGetUserInfoCallback = callback;
		if (REQUEST_INFO_TYPE == REQUEST_TOP_INFO) {
			GetUserInfoService.GetUserTopInfo(mContext, uid, accessToken, refreshToken);
		} else {
			GetUserInfoService.GetUserInfo(mContext, uid, accessToken, refreshToken);
		}
	}

	public void RefreshAccessToken(String clientId, String clientSecret, GetAccessTokenCallback callback,
			String refreshToken, String uid) {
		setClient(clientId, clientSecret);
		mRefreshTokenCallback = callback;
		GetUserInfoService.RefreshToken(mContext, refreshToken, uid);
	}

	private static void setClient(String clientId, String clientSecret) {
		appid = clientId;
		appsecret = clientSecret;
	}
}
