/*
 * Gathers small helpers used across the SDK. Some parse values, returning "" or 0 when a JSON key
 * is missing or a string is not numeric. Others check the active network, read the uid, auth code
 * and app id rows from a content provider, produce a lowercase MD5 hex string, and list the active
 * link's IPv4 addresses. The runners use safeInteger and getJSONString to read responses, and
 * getIpAddr to fill their ip parameter.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String AUTHORITY= "com.letv.account.userinfo";
	private static final String UID_FOR_SDK_PATH= "uid_for_sdk";
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_NICK_NAME = "nick_name";
	private static final String COLUMN_AUTH_CODE = "letvaccount_auth_code";
	private static final String COLUMN_AUTH_SDK_APPID = "letvaccount_auth_appid";
	/**
	 * getSystemUseId and getAccountAuthCode both query this URI with the same projection.
	 */
	public static final Uri CONTENT_URI=Uri.parse("content://"+AUTHORITY+"/"+UID_FOR_SDK_PATH);
	private static final String[] sProjectionForSDK = new String[]{
		COLUMN_UID,
		COLUMN_NICK_NAME,
		COLUMN_AUTH_CODE,
		COLUMN_AUTH_SDK_APPID};
	
	public static String getJSONString(JSONObject json, String key){
		String value = "";
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Any value that cannot be parsed gives 0: null, "" or "abc" all return 0, while "1" returns
	 * 1. The runners treat status 1 as success, so a missing status reads as failure.
	 */
	public static int safeInteger(String integerString){
		int value = 0;
		try {
			value = Integer.parseInt(integerString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isNetworkConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, and that counts as not
		// connected.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}
	
	public static String getSystemUseId(Context context){
		Cursor c = context.getContentResolver().query(CONTENT_URI, sProjectionForSDK, null, null,null);
        String uId = "";
        // When the provider holds several rows, the last row's values win. With no rows, or no
        // provider (a null cursor), the result stays "".
        if (c == null) {
            return uId;
        }
        while (c.moveToNext()) {
            String uid = c.getString(c.getColumnIndex(COLUMN_UID));
            uId = uid;
        }
        c.close();
		return uId;
	}

	public static String[] getAccountAuthCode(Context context){
		// Slot 0 holds the auth code and slot 1 the app id. Both stay null when no row is
		// returned or there is no provider.
		String[] returnCode = new String[2];
		Cursor c = context.getContentResolver().query(CONTENT_URI, sProjectionForSDK, null, null, null);
		if (c == null) {
			return returnCode;
		}
        // As in getSystemUseId, each row overwrites both slots, so the last row wins.
        while (c.moveToNext()) {
        	returnCode[0] = c.getString(c.getColumnIndex(COLUMN_AUTH_CODE));
        	returnCode[1] = c.getString(c.getColumnIndex(COLUMN_AUTH_SDK_APPID));
        }
        c.close();
		return returnCode;
	}
	
	public static String getMd5(String plainText){
		String md5 = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();
	        // The text is encoded as GBK before hashing, so non-ASCII input gives a different
	        // digest than its UTF-8 bytes would. Any exception, such as null input, ends in the
	        // null return below.
	        messageDigest.update(plainText.getBytes("GBK"));
	        byte[] byteArray = messageDigest.digest();
	        // Each byte becomes two hex characters, so a 16-byte MD5 digest gives 32 characters.
	        StringBuilder md5StrBuff = new StringBuilder(byteArray.length << 1);  
			for (int i = 0; i < byteArray.length; i++) {  
				// The mask strips sign extension. For the byte 0xA5 (signed -91), shifting right
				// by 4 gives -6, and masking with 0xF gives 0xA, so this appends 'a' and the next
				// line appends '5'.
				md5StrBuff.append(Character.forDigit((byteArray[i] >> 4) & 0xF, 16));  
				md5StrBuff.append(Character.forDigit(byteArray[i] & 0xF, 16));  
			}  
			return md5StrBuff.toString();
		} catch (Exception e) {
		}
		return md5;
	}
	
	
	/**
	 * 
	 * @param context 上下文环境
	 * @return 当前活动网络的IPv4地址列表，获取失败时为空
	 */
	public static List<String> getIpAddress(Context context) { 
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


		List<String> ipList = new ArrayList<String>();

		try {
			Class<?> myClass = null;
			// Both methods are looked up and invoked reflectively. Any failure along the way is
			// caught, and the list is returned empty.
			myClass = Class.forName("android.net.ConnectivityManager");
			Method getActiveLinkProperties = myClass.getDeclaredMethod("getActiveLinkProperties");
			Object object = getActiveLinkProperties.invoke(cm);
			if (object != null) {
				Class<?> linkPropertise = Class.forName("android.net.LinkProperties");
				Method getAddresses = linkPropertise.getDeclaredMethod("getAddresses");
				List<InetAddress> addList = (List<InetAddress>) getAddresses.invoke(object);
				for (InetAddress address : addList) {
					// Only IPv4 addresses are kept; IPv6 entries are skipped.
					if (address instanceof Inet4Address) {
						ipList.add(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ipList;
	}

	public static String getIpAddr(Context context) {

		List<String> ipList = getIpAddress(context);
		String ipStr = "";
		if(ipList != null && ipList.size()>0)
			ipStr = ipList.get(0);
		return ipStr;
	}
}
