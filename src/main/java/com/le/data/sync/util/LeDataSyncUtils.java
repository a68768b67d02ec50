/*
 * String helpers: MD5 hex digests, splitting a raw header block into alternating name and value
 * entries, locale-fixed formatting, and an int id derived from a URL and a post id.
 */
package com.le.data.sync.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class LeDataSyncUtils {

	private static String md5(String content) {

		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each byte becomes two lowercase hex digits, and values below 0x10 get a leading zero, so
		// a 16-byte digest gives 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Example: "A: 1\nB: 2" becomes [A, 1, B, 2]. A line without ": " makes kv[1] throw.
	 */
	public static String[] convertHeaderString(String headerString) {

		String[] headers = headerString.split("\n");

		String[] ks = new String[headers.length * 2];

		for (int i = 0; i < headers.length; ++i) {
			String s = headers[i];
			String[] kv = s.split(": ");
			ks[i * 2] = kv[0];
			ks[i * 2 + 1] = kv[1];
		}

		return ks;
	}

	public static String formatString(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	/**
	 * Hashes "GET" followed by the url and postId; for example, url "u" with postId 7 hashes
	 * "GETu7". The prefix is always GET.
	 */
	public static int generateId(String url, int postId) {
		return md5(formatString("%s%s%d","GET", url, postId)).hashCode();
	}

}
