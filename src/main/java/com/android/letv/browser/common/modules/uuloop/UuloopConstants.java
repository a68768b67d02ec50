/*
 * Shared string and number constants for the ad module. They cover SharedPreferences names and
 * keys, the four ad slot ids, response JSON keys, and production and test endpoints, where debug
 * mode selects the TEST_ variants.
 */
package com.android.letv.browser.common.modules.uuloop;

/**
 * 优拓常量类
 */

public class UuloopConstants {
    /**
     * Prefix joined to class-specific tags in log calls, so the reporter logs under
     * "uuloop-UuloopReporter".
     */
    public static final String TAG = "uuloop-";
    /**
     * These three keys store the launch ad's impid, bid and feedback URL in the LAUNCH_SP_NAME
     * preferences.
     */
    public static final String SP_IMPID = "impid";
    public static final String SP_BID = "bid";
    public static final String SP_FEEDBACK = "feedback_url";

    public static final String LAUNCH_SP_NAME = "uuloop_launch";
    public static final String KEY = "YOUR_UULOOP_KEY";
    public static final String TEST_KEY = "YOUR_UULOOP_TEST_KEY";

    /**
     * These ids serve both as switch labels for slots and, outside debug mode, as the extType sent
     * with ad requests.
     */
    public static final int LAUNCH_AD_ID = 13;//开机广告ID
    public static final int BANNER_AD_ID = 14;//首页banner广告ID
    public static final int MENU_AD_ID = 15;//二级菜单广告ID
    public static final int LOADING_AD_ID = 16;//loading广告ID

    /**
     * Top-level keys of the code/message results parsed by JsonAnalyzer and FeedbackManager, where
     * code 0 means success.
     */
    public static final String RESULT_CODE = "code";
    public static final String RESULT_MSG = "message";

    public static final String PARAM_MATERIAL = "material";
    public static final String PARAM_PASS = "pass";
    public static final String PARAM_REASON = "failureReason";

    public static final String PARAM_DEFAULT = "default";

    public static final String REGIST_HOST = "http://adserver.uuloop.com/api/uubox/";
    public static final String CHECK_AD_HOST = "http://adserver.uuloop.com/rtb/getMaterial";
    public static final String CHECK_FEEDBACK = "http://adserver.uuloop.com/rtb/materialReview";
    public static final String FEED_BACK_HOST = "http://adserver.uuloop.com/api/notice";
    public static final String AD_REQUEST_HOST = "http://exchange.uuloop.com:3002/bid";

    public static final String TEST_FEED_BACK_HOST = "http://test.adserver.uuloop.com/api/notice";
    public static final String TEST_AD_REQUEST_HOST = "http://test.exchange.uuloop.com/bid";
    public static final String TEST_REGIST_HOST = "http://test.adserver.uuloop.com/api/uubox/";
    public static final String TEST_CHECK_AD_HOST = "http://test.adserver.uuloop.com/rtb/getMaterial";
    public static final String TEST_CHECK_FEEDBACK = "http://test.adserver.uuloop.com/rtb/materialReview";

    /**
     * Passed to the request builder's prefix(): PREFIX in production and TEST_PRFIX in debug.
     */
    public static final String PREFIX = "0006";
    public static final String TEST_PRFIX = "0005";

}
