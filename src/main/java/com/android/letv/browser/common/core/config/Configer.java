/*
 * Holds fixed HTTP endpoint addresses for the TV live and film lists, film categories and albums,
 * plus the live TV time and channel list services.
 */
package com.android.letv.browser.common.core.config;

/**
 * @Description：api配置文件
 */
public class Configer {
	/**
	 * 电视-直播
	 */
	public static final String APP_LIVE = "http://browser.scloud.example/api/v2/tv/live/hot";

	/**
	 * 电视-影片
	 */
	public static final String APP_FILM = "http://browser.scloud.example/api/v2/tv/video/hot";

	/**
	 * 电视-影片-分类
	 */
	public static final String APP_FILM_CATEGORY = "http://browser.scloud.example/api/v2/tv/video/item";

	/**
	 * 电视-影片-专题
	 */
	public static final String APP_FILM_SUBJECT = "http://browser.scloud.example/api/v2/tv/video/album";
	
	//直播时间和频道地址
	public static final String LIVE_TV_TIME_URL       = "http://api.example/time";
	/**
	 * The address ends in an ampersand, so any further query parameters are appended straight
	 * after it.
	 */
	public static final String LIVE_TV_CHANNEL_URL    = "http://api.hdtv.example/iptv/api/live/playlist/channellist.json?sourceId=2,5,7&";
}
