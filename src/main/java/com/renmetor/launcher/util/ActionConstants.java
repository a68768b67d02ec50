package com.renmetor.launcher.util;

/**
 * Broadcast actions the launcher listens for.
 */
public class ActionConstants {
    /** The TV input checks its signal: the gesture zones are hidden. */
    public static String checkSignal = "com.letv.action.check_signal";
}
