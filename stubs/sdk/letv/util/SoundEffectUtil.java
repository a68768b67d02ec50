package letv.util;

import android.content.Context;

/**
 * Stand-in for the Letv TV ROM's key-sound class. This machine is not a Letv TV and has no
 * system sound effects: get() answers null, which callers treat as "no sound support".
 */
public class SoundEffectUtil {
    public static final int SOUND_EFFECT_CLICK = 1;
    public static final int SOUND_EFFECT_ERROR = 2;
    public static final int SOUND_EFFECT_HARDWARE_INSERT = 7;
    public static final int SOUND_EFFECT_HARDWARE_REMOVE = 8;

    private SoundEffectUtil() {
    }

    public static SoundEffectUtil get(Context context) {
        return null;
    }

    public void init(int[] soundIds) {
    }

    public void playSoundEffect(Context context, int soundId) {
    }
}
