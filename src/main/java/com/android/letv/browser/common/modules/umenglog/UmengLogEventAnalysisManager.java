/*
 * Forwards app usage events to the Umeng analytics SDK through MobclickAgent, and defines the
 * string constants used as event ids and attribute keys. The logging methods are static and check
 * only the static mIsLetvBrowser flag. While that flag is true, nothing is sent. initialize sets
 * the flag and creates the instance returned by getInstance. Because the flag starts false, events
 * are reported even if initialize is never called, but getInstance returns null until it is.
 */
package com.android.letv.browser.common.modules.umenglog;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengLogEventAnalysisManager {
	/**
	 * Assigned only by initialize and returned by getInstance. The logging methods never use it,
	 * so it carries no state they depend on.
	 */
	private static UmengLogEventAnalysisManager sInstance;
	/**
	 * Shared by both logging methods: true suppresses all reporting, false lets events through. It
	 * defaults to false and is overwritten by each call to initialize.
	 */
	private static boolean mIsLetvBrowser = false;
	
	/**
	 * Event ids and attribute keys passed to logEvent and logEventValue. The analytics service
	 * receives the string values, not the constant names, so changing a value splits an event's
	 * reports under a new name.
	 */
	public static final String LIVE_ITEM_INDEX = "live_item_index";
	public static final String FILM_ITEM_INDEX = "film_item_index";
	public static final String PLAY_VIDEO = "play_video";
	public static final String EXIT_APP = "exit_app";
	public static final String CLIC_HOMEPAGE_LIVE_ITEM = "clic_homepage_live_item";
	public static final String CLIC_HOMEPAGE_FILM_ITEM = "clic_homepage_film_item";
	public static final String CLIC_HOMEPAGE_FAVORITE = "clic_homepage_favorite";
	public static final String CLIC_HOMEPAGE_HISTORY = "clic_homepage_history";
	public static final String CLIC_HOMEPAGE_SETTING = "clic_homepage_setting";
	public static final String CLIC_HOMEPAGE_DOWNLOAD = "clic_homepage_download";
	
	/**
	 * Constants from here on follow the same rule: callers pass them as eventId or key, and only
	 * the string value reaches the analytics service.
	 */
	public static final String KEY_URL = "key_url";
	
	//catch crash
	public static final String KEY_VIDEO_URL = "key_video_url";
	public static final String SHOW_CRASH_TIP = "show_crash_tip";
	
	public static final String CLICK_SETTING = "click_setting";
	public static final String CLICK_ADD_FAVORITE = "click_add_favorite";
	public static final String CLICK_FAVORITE = "click_favorite";
	public static final String CLICK_HISTORY = "click_history";
	public static final String CLICK_DOWNLOAD_MANAGEMENT = "click_download_management";
	public static final String DOWNLOAD_TIMES = "download_times";
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String SEARCH_TIMES = "search_times";
	public static final String SEARCH_WORDS = "search_words";
	public static final String SUGGEST_URL = "suggest_url";
	public static final String SEARCH_ENGINE_NAME = "search_engine_name";
	public static final String BOOKMARK_TYPE = "bookmark_type";
    public static final String BOOKMARK_TYPE_NAME= "bookmark_type_name";	
	public static final String PAGE_ZOOM = "page_zoom";
	public static final String BOOKMARK_EACH_TYPE_LOADURL = "bookmark_each_type_loadurl";
	public static final String LOAD_URL = "load_url";
	public static final String MENU_GO = "menu_go";
	public static final String MENU_INCOGNITO = "menu_incognito";
	public static final String REPLACE_SEARCH_ENGINE  = "replace_search_engine";
	public static final String SAVE_BOOKMARK_TYPE = "save_bookmark_type";
	public static final String SHOW_MENU = "show_menu";
	public static final String SEARCH_TIMES_GO = "search_times_go";
	public static final String SEARCH_TIMES_KEYBOARD_GO = "search_times_keyboard_go";
	public static final String SEARCH_TIMES_BTN_SUGGEST = "search_times_btn_suggest";
	
	
	  //click_boomark_favorite key
     public static final String FAVORITE_OPEN_BOOKMARK = "favorite_open_bookmark";//打开页面或按下菜单点击打开
      public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS_AND_THEN_PRESS_OPEN_IN_NEW_TAB = "favorite_press_menu_select_details_and_then_press_open_in_new_tab";//按上下键选中详情按下菜单，然后点击新标签打开
	  public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS_AND_THEN_PRESS_OPEN = "favorite_press_menu_select_details_and_then_press_open";//按上下键选中详情按下菜单，然后点击打开
	  public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS = "favorite_press_menu_select_details";//按上下键点击详情
	    
	public static final String HISTORY_DELETE_ALL_HISTORY = "history_delete_all_history";
	public static final String HISTORY_DELETE_ONE_HISTORY = "history_delete_one_history";
	public static final String HISTORY_OPEN_ONE_HISTORY = "history_open_one_history";
	public static final String DOWNLOAD_MANAGEMENT_DELETE_ALL = "download_management_delete_all";
	public static final String DOWNLOAD_MANAGEMENT_DELETE_ONE = "download_management_delete_one";
	public static final String DOWNLOAD_MANAGEMENT_OPEN_FILE = "download_management_open_file";
	public static final String DOWNLOAD_MANAGEMENT_PAUSE_OR_START = "download_management_pause_or_start";

	//tab scan event
	public static final String CLICK_TAB = "click_tab";
	/**
	 * The constants in this group name tab-overview actions. The mixed-case Alltab_del_tab is
	 * referenced by that exact identifier.
	 */
	public static final String ALLTAB_SWITCH_TAB = "alltab_switch_tab";
	public static final String ALLTAB_NEW_TAB = "alltab_new_tab";
	public static final String Alltab_del_tab = "alltab_del_tab";
	public static final String  CLICK_TABHOST = "click_tabhost";
	public static final String  CLICK_BACKWARD = "click_backward";
	/**
	 * The reported string is spelled differently from the constant name. Callers should reference
	 * the constant rather than retype the string, or their events will not group with existing
	 * ones.
	 */
	public static final String  CLICK_FORWARD = "click_farword";
	public static final String  CLICK_REFRESH = "click_refresh";
	
	//tab settings
	public static final String SETTING_VIRTUAL_MOUSE = "setting_virtual_mouse";
	public static final String SETTING_MOUSE_SENSITIVITY = "setting_mouse_sensitivity";
	//common settings
	public static final String SETTING_INCOGNITO = "setting_incognito";
	/**
	 * As with CLICK_FORWARD, the reported value does not match the constant's spelling. Searches
	 * over analytics data must use the value.
	 */
	public static final String SETTING_RESER_LIVE_DATA = "setting_reset_live_data";
	public static final String SETTING_USE_BAIDU_PLAYER = "setting_use_baidu_player";
	public static final String SETTING_START_LIVETV = "setting_start_livetv";
	//setting
	public static final String SETTING_TEXT_SIZE = "setting_text_size";
	public static final String SETTING_FULL_SCREEN = "setting_full_screen";
	public static final String SETTING_VIDEO_FULLSCREEN = "setting_video_fullscreen";
	public static final String SETTING_ADBLOCK_MODE = "setting_adblock_mode";
	public static final String SETTING_SHOW_SECURITY_WARNINGS = "setting_show_security_warnings";
	public static final String SETTING_RESET_DEFAULT_PREFERENCES = "setting_reset_default_preferences";
	public static final String SETTING_CLEAR_ALL_CACHE = "setting_clear_all_cache";
	//privacy security
	public static final String SETTING_ACCEPT_COOKIES = "setting_accept_cookies";
	public static final String SETTING_CLEAR_CACHE = "setting_clear_cache";
	public static final String SETTING_CLEAR_HISTORY = "setting_clear_history";
	public static final String SETTING_CLEAR_COOKIES = "setting_clear_cookies";
	public static final String SETTING_CHANGE_UA = "setting_change_ua";
	//setting other
	public static final String SETTING_ABOUT_US = "setting_about_us";
	public static final String SETTING_CHECK_UPGRADE = "setting_check_upgrade";
	//ad tracking
	public static final String AD_SHOWN = "ad_shown";
	public static final String AD_UULOOP_MENU_FEEDBACK = "uuloop_menu_feedback";
	public static final String AD_UULOOP_LOADING_FEEDBACK = "uuloop_loading_feedback";
	public static final String AD_UULOOP_LAUNCH_FEEDBACK = "uuloop_launcher_feedback";
	public static final String AD_UULOOP_BANNER_FEEDBACK = "uuloop_banner_feedback";
	public static final String AD_UULOOP_MENU_DISPLAY = "uuloop_menu_display";
	public static final String AD_UULOOP_LOADING_DISPLAY = "uuloop_loading_display";
	public static final String AD_UULOOP_LAUNCH_DISPLAY = "uuloop_launcher_display";
	public static final String AD_UULOOP_BANNER_DISPLAY = "uuloop_banner_display";
	public static final String KEY_UULOOP_AD_FEEDBACK_RESULT = "uuloop_feedback_result";
	
	/**
	 * Private and ignores its argument, so initialize is the only place an instance is created.
	 */
	private UmengLogEventAnalysisManager(Context context){
		
	}
	
	/**
	 * Each call replaces both the instance and the flag, so the last call decides whether events
	 * are sent.
	 */
	public static void initialize(Context context,boolean isLetvBrowser) {
		sInstance = new UmengLogEventAnalysisManager(context);
		mIsLetvBrowser = isLetvBrowser;
	}
	
	/**
	 * Returns null before initialize has run. Callers that only log events can use the static
	 * methods instead.
	 */
	public static UmengLogEventAnalysisManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Sends one event. If both key and value are non-null, they become a one-entry attribute map.
	 * If either is null, the bare event id is sent instead. For example, (PLAY_VIDEO, KEY_URL,
	 * null) reports play_video with no attributes rather than dropping it.
	 */
	public static void logEvent(Context context, String eventId,
			String key,String value) {
		if (!mIsLetvBrowser) {
			if(key != null && value != null) {
				// A fresh map is built for each call, so no attributes carry over between events.
				HashMap<String,String> map = new HashMap<String,String>();                         
				map.put(key, value);
		    	MobclickAgent.onEvent(context, eventId, map);	
			}else {
				MobclickAgent.onEvent(context, eventId);	
			}
		}
	}
	
	/**
	 * Sends an event with a numeric value and an attribute map. Unlike logEvent, there is no
	 * fallback: null attributes mean nothing is sent at all.
	 */
	public static void logEventValue(Context context, String eventId,Map<String, String> attributes, int value) {
		if (!mIsLetvBrowser) {
			// Guards the SDK call, so passing null for attributes silently skips the event instead
			// of reaching onEventValue.
			if(attributes != null) {
				MobclickAgent.onEventValue(context, eventId, attributes, value);			
			}
		}
	}
}
