package com.android.letv.browser.common.modules.pinyinhelper;

import android.icu.text.Transliterator;

/**
 * Hanzi to pinyin, through the platform's ICU transliteration: a Chinese character gives its
 * pinyin in capitals without tone marks ('重' gives "ZHONG"), any other character itself.
 */
public class Pinyin {
	private static Transliterator transliterator;

	public static String toPinyin(char c) {
		if (!isChinese(c)) {
			return String.valueOf(c);
		}
		return toLatin().transliterate(String.valueOf(c)).trim();
	}

	public static boolean isChinese(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	private static synchronized Transliterator toLatin() {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
		}
		return transliterator;
	}
}
