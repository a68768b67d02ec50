/*
 * Exposes static entry points that each start one background request: exchanging an auth code for
 * a token, refreshing a token, fetching user info or top info, and creating or polling a QR login.
 * Every method first calls checkNetwork. Only when the device is connected does it build the
 * matching task and run it. The boolean it returns tells the caller whether a task was started,
 * and results arrive later through the callback that was passed in. When offline, that callback is
 * not invoked; checkNetwork reports instead to LetvAccountAuthSDK.mGetUserInfoCallback.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.quadatec.accountauthsdk.transport.BaseRunner;
import com.quadatec.accountauthsdk.transport.CheckQRImageTask;
import com.quadatec.accountauthsdk.transport.CreateQRImageTask;
import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.GetUserTopInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

public class LetvAothSDKManager {
	
	public static boolean GetAccessToken(Context context, String appid, String secretcode,
			String code, String redirecturi, GetAccessTokenTask.AccesssTokenGotCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			// The task runs on AsyncTask's shared thread pool rather than the default serial
			// executor, so it does not wait behind other AsyncTasks.
			new GetAccessTokenTask(context, appid, secretcode, code, redirecturi, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// False means no task was created, so the callback passed to this call will never fire.
		return result;
	}

	public static boolean GetUserInfo(Context context, String appid, String uid,
			String token, GetUserInfoTask.UserInfoGotCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			new GetUserInfoTask(context, appid, uid, token, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return result;
	}

	public static boolean GetUserTopInfo(Context context, String appid, String uid,
			String token, GetUserTopInfoTask.UserTopInfoGotCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			new GetUserTopInfoTask(context, appid, uid, token, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return result;
	}

	public static boolean RefreshToken(Context context, String appid, String secretcode,
			String refreshtoken, String redirecturi, RefreshTokenTask.RefreshedTokenGotCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			new RefreshTokenTask(context, appid, secretcode, refreshtoken, redirecturi, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return result;
	}

	public static boolean GetQRImageUrl(Context context, String appid, String secretcode,
			CreateQRImageTask.QRImageGotCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			new CreateQRImageTask(context, appid, secretcode, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return result;
	}

	public static boolean CheckQRImage(Context context, String key,
			String appid, String secretcode, CheckQRImageTask.CheckQRImageCallback callback){
		boolean result = checkNetwork(context);
		if(result){
			new CheckQRImageTask(context, key, appid, secretcode, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return result;
	}
	
	// When offline, reports empty user info with error code 20101 to the registered callback.
	private static boolean checkNetwork(Context context){
		boolean isConnected = Utils.isNetworkConnected(context);
		if(!isConnected){
			// Every key gets an empty string, so the listener receives the full set of keys even
			// though nothing was fetched.
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(BaseRunner.KEY_LETV_UID, "");
			userInfo.put(BaseRunner.KEY_NICK_NAME, "");
			userInfo.put(BaseRunner.KEY_ACCESS_TOKEN, "");
			userInfo.put(BaseRunner.KEY_FILE_300, "");
			userInfo.put(BaseRunner.KEY_FILE_200, "");
			userInfo.put(BaseRunner.KEY_FILE_70, "");
			userInfo.put(BaseRunner.KEY_FILE_50, "");
			// This is a literal because BaseRunner.KEY_MOBILE is protected and cannot be reached
			// from this class.
			userInfo.put("mobile", "");
			userInfo.put(BaseRunner.KEY_EMAIL, "");
			// The offline report goes to this static user-info listener for every entry point,
			// including the token and QR calls. If the listener is unset, the report is dropped.
			if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
				LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20101, userInfo);
			}
		}
		return isConnected;
	}
}
