/*
 * Holds string keys naming the ad type settings for the home page banner, menu, loading and launch
 * ads; only the launch key uses dots rather than underscores.
 */
package com.android.letv.browser.common.constants;

public class AdConstants {
	/** 内置广告逻辑
	 * 
	 */
	//返回主页-右边面板推荐图
	public static final String KEY_HOMEPAGE_BANNER_TYPE   = "homepage_banner_type";
	//菜单页-右上角推荐图
	public static final String KEY_MENU_AD_TYPE  		= "menu_ad_type";
	//loading页广告
	public static final String KEY_LOADING_AD_TYPE  	= "loading_ad_type";	
	//启动广告
	public static final String KEY_LAUNCH_AD_TYPE  	    = "launch.ad.type";
}
