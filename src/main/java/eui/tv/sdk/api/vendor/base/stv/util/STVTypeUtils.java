/*
 * Reads the platform TV type from TVTypeUtil once, when the class initializes, and publishes it in
 * TV_TYPE; if that class or its field is missing at run time, TV_TYPE falls back to TV_TYPE_UNKNOW
 * (-1).
 */
package eui.tv.sdk.api.vendor.base.stv.util;

import letv.util.TVTypeUtil;

/**
 * <p>
 * 电视机型判定工具类。
 * </p>
 */
@Deprecated
public class STVTypeUtils {

	/**
	 * 未知方案
	 */
	@Deprecated
	public static final int TV_TYPE_UNKNOW = -1;
	@Deprecated
	public static final int TV_TYPE_WASU = 1;
	/**
	 * 第三方
	 */
	public static final int TV_TYPE_THIRD = 0;
	@Deprecated
	public static final int TV_TYPE_CNTV = 2;
	/**
	 * CIBN
	 */
	@Deprecated
	public static final int TV_TYPE_CIBN = 3;
	
	/**
	 * CIBN平台的UI类型
	 */
	@Deprecated
    public static final String UI_TYPE_CIBN = "cibn";
	
	/**
	 * Only stages the read value, so TV_TYPE is assigned exactly once after the try, in either
	 * branch.
	 */
	private static int TYPE;

	/**
	 * 需要调用跟进电视机型区分TV的UI或业务逻辑的，用{@link #TV_TYPE_WASU}等判断TV_TYPE
	 */
	@Deprecated
	public static int TV_TYPE;

    static {
        boolean success = true;
        try {
            TYPE = TVTypeUtil.TV_TYPE;
        } catch (NoClassDefFoundError e) {
            success = false;
        } catch (NoSuchFieldError e) {
            success = false;
        }
        if (success) {
            TV_TYPE = TYPE;
        } else {
            TV_TYPE = TV_TYPE_UNKNOW;
        }
    }

}
