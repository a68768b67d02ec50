package com.renmetor.common.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Key feedback sounds of the desktops, played through the system sound effects (silent when the
 * user turned touch sounds off).
 */
public class FeedbackSound {
    /** Desktop switch. */
    public static final int SWITCH = AudioManager.FX_KEY_CLICK;
    /** Focus moved in the apps grid. */
    public static final int MOVE = AudioManager.FX_FOCUS_NAVIGATION_RIGHT;

    public static void play(Context context, int sound) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.playSoundEffect(sound);
        }
    }
}
