/*
 * Builds signed request URLs. encrypt makes an MD5 signature over the access key, a timestamp and
 * the secret, and creatRealUrl appends the key, the timestamp and that signature as query
 * parameters. The caller must pass the same time to both calls, or the signature will not match
 * the URL.
 */
package com.android.letv.browser.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密类
 * 
 */
public class EncryptUtil {
	//存储加密串的key	
	public static final String ENCRYPT_KEY_AK = "_ak=";
	public static final String ENCRYPT_KEY_TIME = "_time=";
	public static final String ENCRYPT_KEY_SIGN = "_sign=";
	//存储加密串的value
	public static final String ENCRYPT_AK="YOUR_ACCESS_KEY";
	public static final String ENCRYPT_SIGHN = "YOUR_SECRET_KEY";
	
	/**
	 * 组成url地址
	 */
	public static String creatRealUrl(String url,String sign,long time) {
		// Always appends "?", so url is expected to have no query string of its own.
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append(ENCRYPT_KEY_AK + ENCRYPT_AK);
		builder.append("&" + ENCRYPT_KEY_TIME + time);
		builder.append("&" + ENCRYPT_KEY_SIGN + sign);
		return builder.toString();
	}
	
	public static String encrypt(long time){
		StringBuilder mDigestStrBuilder = new StringBuilder();
		mDigestStrBuilder.append(ENCRYPT_KEY_AK);
		mDigestStrBuilder.append(ENCRYPT_AK);
		mDigestStrBuilder.append("&");
		mDigestStrBuilder.append(ENCRYPT_KEY_TIME);
		mDigestStrBuilder.append(time);
		// The secret follows the time directly with no separator, giving
		// "_ak=<ak>&_time=<time><secret>".
		mDigestStrBuilder.append(ENCRYPT_SIGHN);
		
		return stringToMD5(mDigestStrBuilder.toString());
	}
	
	
	/**
	 * 加密
	 */
	public static String stringToMD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// On failure the caller gets null instead of a signature.
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// Each byte becomes two lowercase hex digits, and bytes below 0x10 get a leading zero, so
		// 0x0a gives "0a"; MD5's 16 bytes make 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
