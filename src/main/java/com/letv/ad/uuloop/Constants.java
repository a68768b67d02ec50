/*
 * Holds shared string constants: the three meta-data key names listed above, a log tag, and many
 * key strings and code values that other code can reuse instead of repeating literals. Every
 * member is a public static final String, so the class has no state and no behaviour, and each
 * value is fixed at compile time.
 */
package com.letv.ad.uuloop;

/**
 * 常量都配置在此:<br>
 * meta-data标志位:<br>
 * 	uuloop_key<br>
 *  uuloop_prefix<br>
 *  uuloop_ad_type<br>
 *  <br>
 *  基本定义:<br>
 *  [TAG]:						日志标签<br>
 *
 */
public class Constants {

	/**
	 * The values match the meta-data names given in the class comment, so a lookup of that
	 * meta-data must use exactly these strings.
	 */
	public static final String META_DATA_KEY = "uuloop_key";
	public static final String META_DATA_PREFIX = "uuloop_prefix";
	public static final String META_DATA_AD_TYPE = "uuloop_ad_type";
	
	/**
	 * [String]uuloop
	 */
	public static final String TAG = "uuloop";
	
	/**
	 * USER_ID uses a hyphen ("user-id"), unlike the camelCase keys further down, so the two styles
	 * are not interchangeable.
	 */
	public static final String CODE = "code";
	public static final String URL = "url";
	public static final String USER_ID = "user-id";
	public static final String PREFIX = "prefix";
	public static final String MESSAGE = "message";
	public static final String MD5 = "md5";
	
	/**
	 * OS_VERSION is camelCase, while MODEL, VENDOR and RESOLUTION are single lowercase words.
	 */
	public static final String MODEL = "model";
	public static final String VENDOR = "vendor";
	public static final String RESOLUTION = "resolution";
	public static final String OS_VERSION = "osVersion";
	
	public static final String ID = "id";
	public static final String VENDORID = "vendorId";
	public static final String TEST = "test";
	public static final String TYPE = "type";
	public static final String IMP = "imp";
	public static final String IMP_ID = "impid";
	public static final String IMP_TYPE = "imptype";
	public static final String IMP_VIDEO = "video";
	public static final String IMP_BANNER = "banner";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String DURATION = "duration";
	public static final String SIZE = "size";
	public static final String ADM = "adm";
	public static final String FLOOR_PRICE = "floorPrice";
	
	/**
	 * DEFAULT is a word and the other five are the one-character codes "1" to "5", each distinct,
	 * so a lookup keyed on them can tell all six apart.
	 */
	public static final String FLOOR_PRICE_DEFAULT = "default";
	public static final String FLOOR_PRICE_15SEC_VIDEO = "1";
	public static final String FLOOR_PRICE_30SEC_VIDEO = "2";
	public static final String FLOOR_PRICE_45SEC_VIDEO = "3";
	public static final String FLOOR_PRICE_60SEC_VIDEO = "4";
	public static final String FLOOR_PRICE_15SEC_IMG = "5";
	
	public static final String MEDIA_LEVEL1 = "level1";
	public static final String MEDIA_LEVEL2 = "level2";
	
	public static final String OS_TYPE = "osType";
	public static final String MEDIA_CATEGORY = "mediaCategory";
	public static final String VIDEO_MIN_DURATION = "minduration";
	public static final String VIDEO_MAX_DURATION = "maxduration";
	public static final String MAC = "mac";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String DISTRICT = "district";
	/**
	 * These single-letter keys differ from WIDTH and HEIGHT above ("width", "height"), so the two
	 * pairs cannot be swapped without changing the string used.
	 */
	public static final String REQUEST_WDITH = "w";
	public static final String REQUEST_HEIGHT = "h";
	public static final String EXT = "ext";
	public static final String ADVERTISE_NAME = "advertisename";
	public static final String ADVERTISE_ID = "advertiseid";
	
}
