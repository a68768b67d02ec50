package com.android.letvmanager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Letv TV ROM's system class LetvManager (part of the device, not shipped with
 * apps). This machine is not a Letv TV: every query answers "none" (null, 0, false), and the log
 * reporting service is absent, so nothing is reported.
 */
public class LetvManager {

    public LetvManager(Context context) {
    }

    public static int getLetvDeviceType() { return 0; }
    public static int getLetvPlatform() { return -1; }
    public static int getLetvCarrier() { return 0; }
    public static int getLetvCarrierState(Context context) { return 0; }
    public static int getLetvZone() { return -1; }
    public static int getLetvVoice(Context context) { return 0; }
    public static int getLetvMotionCamera(Context context) { return 0; }

    public static String getLetvModel() { return null; }
    public static String getLetvUiVersion() { return null; }
    public static String getLetvUiType() { return null; }
    public static String getLetvDeviceKey() { return null; }
    public static String getLetvDimensions() { return null; }
    public static String getSaleArea(Context context) { return null; }
    public static String getLetvHwVersion() { return null; }
    public static String getLetvReleaseVersion() { return null; }
    public static String getLetvSwVersion() { return null; }
    public static String getLetvMac() { return null; }
    public static String getLetvUA(Context context) { return null; }
    public static String getLetvSn() { return null; }
    public static String getID() { return null; }
    public static String getLanguage() { return null; }
    public static String getGeneralParam() { return null; }
    public static String getDomain(Context context, String label) { return null; }
    public static String getDevice(Context context, String name) { return null; }
    public static String getDevice(String name) { return null; }
    public static boolean getBooleanDevice(String key) { return false; }

    public static boolean isLetv4K() { return false; }
    public static boolean isLetvDtmb() { return false; }
    public static boolean isSupportEyeProtection() { return false; }
    public static boolean isSupportDolby() { return false; }
    public static boolean isSupportDts() { return false; }
    public static boolean isSupportFarSpeak() { return false; }
    public static boolean isSupportMotionSensor() { return false; }

    /** No eye-protection panel mode to switch on this device. */
    public static void setEyeProtectionMode(Context context, int mode) {
    }

    /** The ROM's log reporting service does not exist here. */
    public boolean isRunReportLog() { return false; }
    public void startReportLog() {
    }
    public boolean onReportLog(String msgType, String getMsg, String postMsg) { return false; }
    public void onReportLog(String appId, String type, Map<String, String> data) {
    }
    public void reportEvent(String appName, String widgetId, String eventType, HashMap<String, String> eventPropsMap) {
    }
    public void onReportToCloud(String msgType, String msg) {
    }
    public void onReportKuyun(Context context, String msgType, Map<String, String> data) {
    }
}
