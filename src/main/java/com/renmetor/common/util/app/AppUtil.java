package com.renmetor.common.util.app;

public class AppUtil {
    /**
     * Set while the launcher is leaving for the video player, so live playback is stopped on
     * pause; cleared when the launcher resumes.
     */
    public static boolean isStartVideoPlayerActivity = false;

    public static void reset() {
        isStartVideoPlayerActivity = false;
    }
}
