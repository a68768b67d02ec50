/*
 * Plain package-visible holder for one settings item, with no behaviour.
 */
package com.android.letv.browser.setting.view;

public class SettingEntry {
	String key;
	String title;
	boolean checked;
	int position;
	String description;
	int width;
	int height;
	String icon;
}
