package com.android.letv.browser.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.android.letv.browser.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "defaultChannel";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean IS_LETV = false;
}
