/*
 * Maps the UI type string reported by StvManager.getStvUiType() onto boolean checks for regional
 * UI variants and audio-player support. Each check does its own lookup and swallows any exception,
 * so a failed lookup leaves the type null and every check then returns false.
 */
package com.android.letv.browser.common.utils;

import eui.tv.sdk.api.base.stvmanager.StvManager;

/**
 * Each check reads the type again through StvManager.getStvUiType() on every call.
 */
public class UiTypeTool {
    public static final String TYPE_ATV_US = "atv_us";
    public static final String TYPE_FULL_AU = "full_au";
    public static final String TYPE_FULL_TW = "full_tw";
    public static final String TYPE_FULL_US = "full_us";
    public static final String TYPE_HK = "hk";
    public static final String TYPE_IN = "in";
    public static final String TYPE_US = "us";

    public static boolean getIsHkUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exact, case-sensitive match, so only the plain "hk" value qualifies.
        return mUiType != null && mUiType.equals(TYPE_HK);
    }

    public static boolean getIsUsUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Three values count as US: "us", "full_us" and "atv_us", so an "atv_us" device is true
        // both here and in getIsAtvUI.
        if (mUiType == null || (!mUiType.equals("us") && !mUiType.equals(TYPE_FULL_US) && !mUiType.equals("atv_us"))) {
            return false;
        }
        return true;
    }

    public static boolean getIsAtvUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUiType != null && mUiType.equals("atv_us");
    }

    public static boolean getIsFullUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "cibn" also counts as full, so a "cibn" device is true here and in getIsCIBNUI. Regional
        // values such as "full_us" or "full_au" are false because only exact matches count.
        if (mUiType == null || !(mUiType.equals("full") || mUiType.equals("cibn"))) {
            return false;
        }
        return true;
    }

    public static boolean getIsINUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUiType != null && mUiType.equals(TYPE_IN);
    }

    public static boolean getIsCIBNUI() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUiType != null && mUiType.equals("cibn");
    }

    public static boolean hasAudioPlayer() {
        String mUiType = null;
        try {
            mUiType = StvManager.getStvUiType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Works by exclusion: null, empty, or any of the seven regional types gives false, and any
        // other value gives true. For example, "full" or "cibn" gives true, while "full_tw" gives
        // false.
        return (mUiType == null || mUiType.length() == 0 || "hk".equals(mUiType) || "us".equals(mUiType) || "full_us".equals(mUiType) || "in".equals(mUiType) || "atv_us".equals(mUiType) || "full_au".equals(mUiType) || "full_tw".equals(mUiType)) ? false : true;
    }
}
