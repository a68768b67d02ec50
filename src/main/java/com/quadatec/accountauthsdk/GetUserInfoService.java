/*
 * Runs the SDK's account requests on an IntentService: static starter methods pack an action and
 * its extras into an Intent, and onHandleIntent dispatches on the action to workers that exchange
 * an auth code, refresh a token, or fetch basic or extended user info. Results go to static
 * listeners held on LetvAccountAuthSDK, with numeric result codes chosen from the server status.
 * An info fetch that fails with status 1009 or 1006 calls updateAccessToken, and a successful
 * refresh runs an info fetch again unless refreshTokenOnly was set. The info map mUserInfo and the
 * refreshTokenOnly flag are instance state shared by these paths. A successful info fetch saves
 * the account record that ACTION_CHECK_USER_TOKEN later reads back.
 */
package com.quadatec.accountauthsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.GetUserTopInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步获取结果
 */
public class GetUserInfoService extends IntentService {
	/**
	 * Also passed to the IntentService constructor, where it names the worker thread.
	 */
	private final static String TAG = "GetUserInfoService1.4.2";
	private static final String ACTION_GET_USER_TOKEN_THROUGH_CODE = "com.letv.accountauthsdk.get_user_token_through_code";
	private static final String KEY_AUTH_CODE_FROM_APP = "auth_code_from_app";
	
	private static final String ACTION_CHECK_USER_TOKEN = "com.letv.accountauthsdk.check_user_token";
	private static final String KEY_UID_FROM_APP = "uid_from_app";
	
	
	private static final String ACTION_GET_ACCESS_TOKEN = "com.letv.accountauthsdk.get_access_token";
	
	
	private static final String ACTION_REFRESH_TOKEN = "com.letv.accountauthsdk.refresh_token";
	private static final String KEY_REFRESH_TOKEN_FROM_APP = "refresh_token_from_app";
	
	private static final String ACTION_GET_USER_INFO = "com.letv.accountauthsdk.get_user_info";
	private static final String KEY_ACCESS_TOKEN_FROM_APP = "access_token_from_app";
	
	private static final String ACTION_GET_USER_TOP_INFO = "com.letv.accountauthsdk.get_user_top_info";
	
	/**
	 * Only getUserTokenThroughCode writes this key, while the getAccessToken starter writes
	 * KEY_AUTH_CODE_FROM_APP, so each branch of onHandleIntent must read the code back with the
	 * key its own starter used.
	 */
	public static final String KEY_AUTHCODE = "com.letv.authcode";
	
	/**
	 * JSON keys of the cached account record. The check-token branch reads the uid, access token
	 * and refresh token under these names.
	 */
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_UID = "userid";
	
	/**
	 * Broadcast carries no extras. It is sent after a failed code exchange and at the end of every
	 * info-fetch callback.
	 */
	public static final String ACTION_CLOSE_AUTH_ACTIVITY = "com.letv.account_close_auth_acticity";
	
	/**
	 * The same map object is handed to every info-listener call, on success and on error, and it
	 * keeps whatever setUserInfo last wrote.
	 */
	final HashMap<String, Object> mUserInfo = new HashMap<String, Object>();
	
	/**
	 * Chooses what a successful refresh does. When true, the new tokens go to
	 * mRefreshTokenCallback. When false, user info is fetched again with them. It is set to true
	 * only in the ACTION_REFRESH_TOKEN branch, and updateAccessToken reads and resets it.
	 */
	private boolean refreshTokenOnly = false;
	
	/**
	 * IntentService needs a no-argument constructor so the system can create the service.
	 */
	public GetUserInfoService() {
		super(TAG);
	}
	 /**
     * 通过auth code 获取 access token
     * @param context
     * @param authCode
     */
    public static void getUserTokenThroughCode(Context context, String authCode ){
    	// Each starter builds an explicit intent. The action selects the branch in onHandleIntent
    	// and setClass targets this service. IntentService queues started intents and handles them
    	// one at a time.
    	final Intent intent = new Intent(ACTION_GET_USER_TOKEN_THROUGH_CODE);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_AUTHCODE, authCode);
    	
    	context.startService(intent);
    }
    /**
     * 融合登录，校验当前登录的用户是否是已经登录的用户
     * @param context
     * @param curUid
     */
    public static void checkUserToken(Context context, String curUid){
    	// The given uid is later compared with the device's system uid before any cached tokens
    	// are used.
    	final Intent intent = new Intent(ACTION_CHECK_USER_TOKEN);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_UID_FROM_APP, curUid);
    	
    	context.startService(intent);
    }
    /**
     * autu code 获取 Access token
     * @param context
     * @param authCode
     */
    public static void getAccessToken(Context context, String authCode){
    	final Intent intent = new Intent(ACTION_GET_ACCESS_TOKEN);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_AUTH_CODE_FROM_APP, authCode);
    	
    	context.startService(intent);
    }
    /**
     * refresh token 获取 access token
     * @param context
     * @param refreshToken
     * @param userid
     */
    public static void RefreshToken(Context context, String refreshToken, String userid){
    	final Intent intent = new Intent(ACTION_REFRESH_TOKEN);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
    	intent.putExtra(KEY_UID_FROM_APP, userid);
    	
    	context.startService(intent);
    }
    /**
     * 获取用户基本信息通过 access token
     * @param context
     * @param uid
     * @param accessToken
     * @param refreshToken
     */
    public static void GetUserInfo(Context context, String uid, String accessToken, String refreshToken){
    	// The refresh token is carried so that a 1009 or 1006 status from the info request can
    	// fall back to updateAccessToken.
    	final Intent intent = new Intent(ACTION_GET_USER_INFO);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_UID_FROM_APP, uid);
    	intent.putExtra(KEY_ACCESS_TOKEN_FROM_APP, accessToken);
    	intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
    	
    	context.startService(intent);
    }
    /**
     * 获取用户基本信息和附属信息通过 access token
     * @param context
     * @param uid
     * @param accessToken
     * @param refreshToken
     */
    public static void GetUserTopInfo(Context context, String uid, String accessToken, String refreshToken){
    	// Same extras as GetUserInfo. The branch it selects calls the extended request, which also
    	// returns mobile and email.
    	final Intent intent = new Intent(ACTION_GET_USER_TOP_INFO);
    	intent.setClass(context, GetUserInfoService.class);
    	intent.putExtra(KEY_UID_FROM_APP, uid);
    	intent.putExtra(KEY_ACCESS_TOKEN_FROM_APP, accessToken);
    	intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
    	
    	context.startService(intent);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// Actions are tested in turn. An intent whose action matches none of the six constants
		// falls through and does nothing.
		if (ACTION_GET_USER_TOKEN_THROUGH_CODE.equals(intent.getAction())) {
			getAccessToken(intent.getStringExtra(KEY_AUTHCODE));
		}
		
		else if (ACTION_CHECK_USER_TOKEN.equals(intent.getAction())) {
			String uidFromApp = intent.getStringExtra(KEY_UID_FROM_APP);
			// An empty system uid is checked first, so it reports 20109 even when the app passed
			// no uid.
			String systemUseId = Utils.getSystemUseId(GetUserInfoService.this);
			if(TextUtils.isEmpty(systemUseId)){
				if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
					Log.i(TAG, "==mGetUserInfoCallback===CHECK_USER_TOKEN======SDK_ERROR_SYSTEM_NO_UID=====");
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20109, mUserInfo);
				}else{
					Log.i(TAG, "=====CHECK_USER_TOKEN======calback is null=====");
				}
			}else if(TextUtils.isEmpty(uidFromApp)||!uidFromApp.equalsIgnoreCase(systemUseId)){
				if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
					Log.i(TAG, "==mGetUserInfoCallback===CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE=====");
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20102, mUserInfo);
				}else{
					Log.i(TAG, "=====CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE===call back is null==");
				}
			}else{
				/*
				 * 获取本地缓存token
				 */
				String accountStr = ConfigureManager.getInstance().loadAccountRecords(GetUserInfoService.this);
				try {
					// With no cached record, or if any of the three keys is missing, 20105 is
					// reported to the info listener.
					if(!TextUtils.isEmpty(accountStr)){
						JSONObject jo = new JSONObject(accountStr);
						String uid = jo.getString(KEY_UID);
						String token = jo.getString(KEY_ACCESS_TOKEN);
						String refresh_token = jo.getString(KEY_REFRESH_TOKEN);
						
						getUserBasicInfo(uid, token, refresh_token);
					}else{
						reportNoCachedAccount();
					}
				} catch (JSONException e) {
					// Both a malformed record and a getString call on a missing key end up here.
					e.printStackTrace();
					reportNoCachedAccount();
				}
			}
        }
		
		else if (ACTION_GET_ACCESS_TOKEN.equals(intent.getAction())) {
			getAccessToken(intent.getStringExtra(KEY_AUTH_CODE_FROM_APP));
        }
		
		else if (ACTION_REFRESH_TOKEN.equals(intent.getAction())) {
			// The uid extra is only passed on to updateAccessToken, where it appears in a debug
			// log. The callback reports the user id returned by the server instead.
			String refreshToken = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			// Must be set before updateAccessToken, because it reads this flag to decide
			// whether to report tokens or chain into an info fetch.
			this.refreshTokenOnly = true;
			updateAccessToken(refreshToken,uid);
        }
		
		else if (ACTION_GET_USER_INFO.equals(intent.getAction())) {
			// The values are forwarded unchecked. A null or empty token goes to the server, and
			// the reply status decides the outcome.
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			String accessToken = intent.getStringExtra(KEY_ACCESS_TOKEN_FROM_APP);
			String refreshToken = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			getUserBasicInfo(uid, accessToken, refreshToken);
        }
		
		else if (ACTION_GET_USER_TOP_INFO.equals(intent.getAction())) {
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			String accessToken = intent.getStringExtra(KEY_ACCESS_TOKEN_FROM_APP);
			String refreshToken = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			getUserTopInfo(uid, accessToken, refreshToken);
        }
	}
	
	/**
	 * All nine keys are overwritten on each call. getUserBasicInfo passes "" for mobile and email,
	 * so values left by an earlier extended fetch become empty strings.
	 */
	public void setUserInfo(String letv_uid, String nick_name, String access_token, 
			String file_300, String file_200, String file_70, String file_50, String mobile, String email){
		mUserInfo.put("letv_uid", letv_uid);
		mUserInfo.put("nickname", nick_name);
		mUserInfo.put("access_token", access_token);
		mUserInfo.put("file_300*300", file_300);
		mUserInfo.put("file_200*200", file_200);
		mUserInfo.put("file_70*70", file_70);
		mUserInfo.put("file_50*50", file_50);
		mUserInfo.put("mobile", mobile);
		mUserInfo.put("email", email);
	}
	
	/**
	 * Shared by the no-record case and the JSON-failure case of the check-token branch.
	 */
	private void reportNoCachedAccount(){
		if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
			Log.i(TAG, "==mGetUserInfoCallback===CHECK_USER_TOKEN======SDK_ERROR_TOKEN_EXPIRED=====");
			LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20105, mUserInfo);
		}else{
			Log.i(TAG, "=====CHECK_USER_TOKEN======no cached account===call back is null==");
		}
	}
	
	private void clearUserInfo(){
		mUserInfo.put("letv_uid", "");
		mUserInfo.put("nickname", "");
		mUserInfo.put("access_token", "");
		mUserInfo.put("file_300*300", "");
		mUserInfo.put("file_200*200", "");
		mUserInfo.put("file_70*70", "");
		mUserInfo.put("file_50*50", "");
		mUserInfo.put("mobile", "");
		mUserInfo.put("email", "");
	}
	
	public void getAccessToken(String code){
		// On success only the token listener is told, and no close broadcast is sent. On failure
		// the broadcast goes out whether or not a listener is set. Status 1000 then maps to 20106,
		// and every other status maps to 20105 with empty uid and token strings.
		GetAccessTokenTask.AccesssTokenGotCallback callback = new GetAccessTokenTask.AccesssTokenGotCallback() {
			
			@Override
			public void onAccesssTokenGot(boolean success, int status,
					String access_token, String refresh_token, String userID) {
				if (success){
					if (LetvAccountAuthSDK.mGetAccessTokenCallback != null) {
						Log.i(TAG, "==mGetAccessTokenCallback===RESPONSE_NO_ERROR=======");
						LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(0, userID, access_token, refresh_token);
					}else{
						Log.i(TAG, "==mGetAccessTokenCallback==is null=======");
					}
					
				}else{
					if (LetvAccountAuthSDK.mGetAccessTokenCallback != null) {
						sendCloseAccountBroadcast(getApplicationContext());
						if (status == 1000) {
							Log.i(TAG, "==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========ERROR_PARAMS==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(20106, "", "", "");
						}else{
							Log.i(TAG, "==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========SDK_ERROR_TOKEN_EXPIRED==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(20105, "", "", "");
						}
					}else{
						sendCloseAccountBroadcast(getApplicationContext());
						Log.i(TAG, "==mGetAccessTokenCallback==status wrong=====callback null=="); 
					}
				}
			}
		};
		// The app id, secret and redirect URI are read from static fields on LetvAccountAuthSDK at
		// the moment of the call.
		LetvAothSDKManager.GetAccessToken(this, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret, code, LetvAccountAuthSDK.redirect_uri, callback);
	}
	
	/**
	 * userid and refresh_token are captured final so that the callback can start a refresh with
	 * them if the server rejects the token.
	 */
	public void getUserBasicInfo(final String userid, final String access_token, final String refresh_token){
		GetUserInfoTask.UserInfoGotCallback callback = new GetUserInfoTask.UserInfoGotCallback() {
			@Override
			public void onUserInfoGot(boolean success, int status, String letvUID,
					String nickName, String accessToken, String file_300,
					String file_200, String file_70, String file_50) {
				if(success){
					// mobile and email are not returned by this request, so they are stored as
					// empty strings.
					setUserInfo(letvUID, nickName, accessToken, file_300, file_200, file_70, file_50, "", "");
					if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
						Log.i(TAG, "==mGetUserInfoCallback===RESPONSE_NO_ERROR=====");
						LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(0, mUserInfo);
					}else{
						Log.i(TAG, "==mGetUserInfoCallback====callback null=="); 
					}
					
					// The record is saved after the listener has been called. It pairs the uid,
					// token and nickname from the server with the refresh_token passed into this
					// method, because the info reply carries no refresh token.
					ConfigureManager.getInstance().saveAccountRecord(GetUserInfoService.this, letvUID, accessToken, refresh_token, nickName);
				}else{
					//用就token过期，则更新token，并回调刷新token结果
					if(status == 1009 ||
							status == 1006 ){
						Log.i(TAG, "==updateAccessToken=====");
						updateAccessToken(refresh_token,userid);
					}else{
						if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
							// Other statuses map as follows: 1000 to 20106, 1007 to 20103, 1008 to
							// 20107, and anything else to 20105. They are reported only when an
							// info listener is set.
							if(status == 1000){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_PARAMS=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20106, mUserInfo);
							}else if(status == 1007){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20103, mUserInfo);
							}else if(status == 1008){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20107, mUserInfo);
							}else{
								Log.i(TAG, "==mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED="); 
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20105, mUserInfo);
							}
							
						}else{
							Log.i(TAG, "==mGetUserInfoCallback====status wrong=====callback null=="); 
						}
					}
				}
				// Runs for every outcome of this callback, including the refresh case, where the
				// broadcast goes out before the refresh request has finished.
				sendCloseAccountBroadcast(getApplicationContext());
			}
		};
		LetvAothSDKManager.GetUserInfo(this, LetvAccountAuthSDK.appid, userid, access_token, callback);
	}
	
	
	/**
	 * Same flow as getUserBasicInfo, but it calls the extended request and stores the mobile and
	 * email it returns.
	 */
	public void getUserTopInfo(final String userid, final String access_token, final String refresh_token){
		GetUserTopInfoTask.UserTopInfoGotCallback callback = new GetUserTopInfoTask.UserTopInfoGotCallback() {
			@Override
			public void onUserTopInfoGot(boolean success, int status, String letvUID,
					String nickName, String accessToken, String file_300,
					String file_200, String file_70, String file_50, String mobile, String email) {
				if(success){
					setUserInfo(letvUID, nickName, accessToken, file_300, file_200, file_70, file_50, mobile, email);
					if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
						Log.i(TAG, "==UserTopInfoGotCallback===RESPONSE_NO_ERROR=====");
						LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(0, mUserInfo);
					}else{
						Log.i(TAG, "==UserTopInfoGotCallback====callback null=="); 
					}
					
					// Same record as the basic path. The refresh_token saved is the one passed
					// into this method.
					ConfigureManager.getInstance().saveAccountRecord(GetUserInfoService.this, letvUID, accessToken, refresh_token, nickName);
				}else{
					//用就token过期，则更新token，并回调刷新token结果
					if(status == 1009 ||
							status == 1006 ){
						Log.i(TAG, "==updateAccessToken=====");
						// If the refresh succeeds, the follow-up fetch is chosen by
						// REQUEST_INFO_TYPE, not by which fetch failed here.
						updateAccessToken(refresh_token,userid);
					}else{
						if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
							if(status == 1000){
								Log.i(TAG, "==UserTopInfoGotCallback===ERROR_PARAMS=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20106, mUserInfo);
							}else if(status == 1007){
								Log.i(TAG, "==UserTopInfoGotCallback===ERROR_NO_API_AUTHENTICATION=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20103, mUserInfo);
							}else if(status == 1008){
								Log.i(TAG, "==UserTopInfoGotCallback===ERROR_USER_NOT_EXISTENT=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20107, mUserInfo);
							}else{
								Log.i(TAG, "==UserTopInfoGotCallback===else====SDK_ERROR_TOKEN_EXPIRED="); 
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20105, mUserInfo);
							}
							
						}else{
							Log.i(TAG, "==UserTopInfoGotCallback====status wrong=====callback null=="); 
						}
					}
				}
				// Sent on every outcome, as in the basic fetch.
				sendCloseAccountBroadcast(getApplicationContext());
			}
		};
		LetvAothSDKManager.GetUserTopInfo(this, LetvAccountAuthSDK.appid, userid, access_token, callback);
	}
	
	
	/**
	 * 使用refresh token更新access token
	 * @param refresh_token
	 * @param userid
	 */
	public void updateAccessToken(String refresh_token, final String userid){
		// The flag is copied and cleared before the asynchronous request starts. Without this, a
		// refresh started later by an info fetch's 1009 or 1006 path would still see true from
		// ACTION_REFRESH_TOKEN and report tokens instead of fetching info.
		final boolean reportTokensOnly = refreshTokenOnly;
		refreshTokenOnly = false;
		
		RefreshTokenTask.RefreshedTokenGotCallback callback = new RefreshTokenTask.RefreshedTokenGotCallback() {
			
			@Override
			public void onRefreshedTokenGot(boolean success, int status,
					String user_id, String access_token, String refresh_token) {
				if(success){
					// True only for refreshes started by ACTION_REFRESH_TOKEN. Those report the
					// new tokens and end without saving a record or sending a broadcast.
					if(reportTokensOnly){
						if (LetvAccountAuthSDK.mRefreshTokenCallback != null) {
							Log.i(TAG, "==mRefreshTokenCallback=======RESPONSE_NO_ERROR=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(0, user_id, access_token, refresh_token);
						}else{
							Log.i(TAG, "==mRefreshTokenCallback====callback null=="); 
						}
					}else{
						Log.i(TAG, "==RefreshToken====and get user info==");
						// Refreshes started by an info fetch come here. The follow-up fetch saves
						// the record and sends the close broadcast if it succeeds.
						if(LetvAccountAuthSDK.REQUEST_INFO_TYPE == LetvAccountAuthSDK.REQUEST_TOP_INFO){
							getUserTopInfo(user_id, access_token, refresh_token);
						}else{
							getUserBasicInfo(user_id, access_token, refresh_token);
						}
					}
				}else{
					// On failure the refresh listener takes precedence whenever it is set, even
					// for a refresh started by an info fetch. The info listener hears only when
					// the refresh listener is null.
					if (LetvAccountAuthSDK.mRefreshTokenCallback != null) {
						// Refresh-listener mapping: 1000 becomes 20106 and 1003 becomes 20103.
						// Both 1006 and any other status become 20105.
						if(status == 1000){
							Log.i(TAG, "===updateAccessToken===mRefreshTokenCallback=======ERROR_PARAMS=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(20106, "", "", "");
						}else if(status == 1003){
							Log.i(TAG, "====updateAccessToken===mRefreshTokenCallback=======ERROR_CLIENT_AUTHENTICATION_FAIL=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(20103, "", "", "");
						}else if(status == 1006){
							Log.i(TAG, "=====updateAccessToken====mRefreshTokenCallback=======ERROR_UNACCEPTABLE_TOKEN=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(20105, "", "", "");
						}else{
							Log.i(TAG, "====updateAccessToken===mRefreshTokenCallback===else====SDK_ERROR_TOKEN_EXPIRED="); 
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(20105, "", "", "");
						}
						
					}else if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
						// The info-listener mapping differs from the refresh one: 1007 becomes
						// 20103 and 1008 becomes 20107, while 1003 falls to 20105.
						if(status == 1000){
							Log.i(TAG, "=updateAccessToken====mGetUserInfoCallback===ERROR_PARAMS=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20106, mUserInfo);
						}else if(status == 1007){
							Log.i(TAG, "===updateAccessToken=====mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20103, mUserInfo);
						}else if(status == 1008){
							Log.i(TAG, "====updateAccessToken===mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20107, mUserInfo);
						}else{
							Log.i(TAG, "====updateAccessToken===mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED====="); 
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20105, mUserInfo);
						}
						
					}else{
						Log.i(TAG, "==mRefreshTokenCallback=====status wrong=====callback null=="); 
					}
				}
			}
		};
		
		// userid is used only in this log line. The refresh request itself is sent with the
		// refresh token and the app credentials.
		Log.d(TAG, "====refreshToken====****====uid=="+userid);
		LetvAothSDKManager.RefreshToken(this, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret, refresh_token, LetvAccountAuthSDK.redirect_uri, callback);
	}
	
	/**
	 * The given context is used only to send the broadcast. Callers pass the application context.
	 */
	public void sendCloseAccountBroadcast(Context mContext){
		Log.i(TAG, "==send broadcast=======ACTION_CLOSE_AUTH_ACTIVITY=");

		Intent intent = new Intent(ACTION_CLOSE_AUTH_ACTIVITY);
		mContext.sendBroadcast(intent);
	}

}
