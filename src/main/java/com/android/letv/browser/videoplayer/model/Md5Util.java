/*
 * Hashes a string with MD5 and writes the digest as 32 lowercase hex characters, returning null if
 * hashing throws.
 */
package com.android.letv.browser.videoplayer.model;

import java.security.MessageDigest;

public class Md5Util {
	static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static final String md5Hex(String source){
		String str = null;
		try {
			// Uses the platform default charset, so the same text can hash differently on other
			// default encodings.
			byte[] strTemp = source.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(strTemp);
			byte[] tempBytes = messageDigest.digest();
			int j = tempBytes.length;
			char[] signs = new char[j * 2];
			int index = 0;
			// Each byte gives two characters, high nibble first; masking after >>> drops the sign
			// bits, so byte 0xAB gives "ab".
			for (byte b : tempBytes) {
				signs[index++] = HEX_DIGITS[b >>> 4 & 0xf];
				signs[index++] = HEX_DIGITS[b & 0xf];
			}
			str = new String(signs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
