/*
 * Reads the configured ad type for each ad slot from shared preferences and returns it as one of
 * the AD_TYPE constants.
 */
package com.android.letv.browser.common.utils;

import com.android.letv.browser.common.modules.property.SharePreferenceProperties;

public class AdTypeUtil {
	
	public static final int AD_TYPE_NONE = 0;
	public static final int AD_TYPE_UULOOP = 1;
	public static final int AD_TYPE_DANGBEI = 2;
	
	public static int getHomapageBannerType() {
		return (Integer)SharePreferenceProperties.get("homepage_banner_type", 0);
	}
	
	public static int getLoadingAdType() {
		return (Integer)SharePreferenceProperties.get("loading_ad_type", 0);
	}
	
	public static int getMenuAdType() {
		return (Integer)SharePreferenceProperties.get("menu_ad_type", 0);
	}
	
	/**
	 * The other slots default to AD_TYPE_NONE when unset, but the launch slot defaults to 2, which
	 * is AD_TYPE_DANGBEI.
	 */
	public static int getLaunchAdType() {
		return (Integer)SharePreferenceProperties.get("launch.ad.type", 2);
	}
	
	
}
