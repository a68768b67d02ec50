package com.renmetor.launcher.config;

/**
 * Process-wide launcher and player settings.
 */
public class AppConfig {
    /** How the live desktop was started: 2 from the launcher. */
    public static int launchMode = 0;
    /** Player of the live desktop: 0 and 2 MediaPlayer, 1 and 3 the Baidu player. */
    public static int playerType = 0;
    /** Player of the current stream (set per play): 1 and 3 the Baidu player. */
    public static int playerMode = 0;
    /** Software version of the device: 1 and 3 play through the Baidu video view. */
    public static int softwareVersion = 0;
}
