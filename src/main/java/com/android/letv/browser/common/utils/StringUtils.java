package com.android.letv.browser.common.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Seconds as "HH:mm:ss", e.g. 3725 as "01:02:05". Hours go past 99 without wrapping.
	 */
	public static String convertSecondsToHMS(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
