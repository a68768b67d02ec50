/*
 * Bridges to sound effect and settings support that the platform may not provide. Class
 * initialization copies four sound IDs from SoundEffectUtil, keeping hard-coded defaults for any
 * that cannot be resolved, and looks up the device-name settings key by reflection.
 * initSoundEffect must run first: it stores the shared SoundEffectUtil instance that
 * playSoundEffect needs, so playing before a successful init just returns false. getDeviceName
 * reads the looked-up key from system settings.
 */
package eui.tv.sdk.util;

import java.lang.reflect.Field;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import letv.util.SoundEffectUtil;

/**
 * <p>
 * 系统提供支持的功能工具类，提供一种兼容机制，以适配非乐视TV方案。
 * </p>
 * 
 */
public class SysUtils {

    public static final int SOUND_EFFECT_CLICK;
    /**
     * Each *_DEFAULT holds the fallback ID and is overwritten by the SoundEffectUtil value when
     * that resolves; the matching public final constant is then set from it.
     */
    private static int SOUND_EFFECT_CLICK_DEFAULT = 1;
    public static final int SOUND_EFFECT_ERROR;
    private static int SOUND_EFFECT_ERROR_DEFAULT = 2;

    public static final int SOUND_EFFECT_HARDWARE_INSERT;
    private static int SOUND_EFFECT_HARDWARE_INSERT_DEFAULT = 7;
    public static final int SOUND_EFFECT_HARDWARE_REMOVE;
    private static int SOUND_EFFECT_HARDWARE_REMOVE_DEFAULT = 8;

    static {
        // Only a missing field or class is caught here; the hard-coded default (click = 1) is kept
        // when SoundEffectUtil or the constant is missing.
        try {
            SOUND_EFFECT_CLICK_DEFAULT = SoundEffectUtil.SOUND_EFFECT_CLICK;
        } catch (NoSuchFieldError e) {
        } catch (NoClassDefFoundError e) {
        }
        SOUND_EFFECT_CLICK = SOUND_EFFECT_CLICK_DEFAULT;

        // Each ID is resolved independently, so a missing ERROR field leaves 2 even if the click
        // ID resolved.
        try {
            SOUND_EFFECT_ERROR_DEFAULT = SoundEffectUtil.SOUND_EFFECT_ERROR;
        } catch (NoSuchFieldError e) {
        } catch (NoClassDefFoundError e) {
        }
        SOUND_EFFECT_ERROR = SOUND_EFFECT_ERROR_DEFAULT;

        try {
            SOUND_EFFECT_HARDWARE_INSERT_DEFAULT = SoundEffectUtil.SOUND_EFFECT_HARDWARE_INSERT;
        } catch (NoSuchFieldError e) {
        } catch (NoClassDefFoundError e) {
        }
        SOUND_EFFECT_HARDWARE_INSERT = SOUND_EFFECT_HARDWARE_INSERT_DEFAULT;

        try {
            SOUND_EFFECT_HARDWARE_REMOVE_DEFAULT = SoundEffectUtil.SOUND_EFFECT_HARDWARE_REMOVE;
        } catch (NoSuchFieldError e) {
        } catch (NoClassDefFoundError e) {
        }
        SOUND_EFFECT_HARDWARE_REMOVE = SOUND_EFFECT_HARDWARE_REMOVE_DEFAULT;
    }

    /**
     * Set by every initSoundEffect call that gets past SoundEffectUtil.get; null means
     * playSoundEffect does nothing.
     */
    private static SoundEffectUtil mSound = null;

    /**
     * 初始化提示音效
     * 
     * @param context
     *            对应View的context
     * @return true：正常使用提示音；false：没有提示音支持
     */
    public static boolean initSoundEffect(Context context) {
        boolean initSuccess = true;
        try {
            mSound = SoundEffectUtil.get(context);

            if (mSound != null) {
                mSound.init(new int[] { SOUND_EFFECT_CLICK, SOUND_EFFECT_ERROR, SOUND_EFFECT_HARDWARE_INSERT,
                        SOUND_EFFECT_HARDWARE_REMOVE });
            } else {
                initSuccess = false;
            }

        } catch (NoClassDefFoundError e) {
            initSuccess = false;
        } catch (NoSuchMethodError e) {
            initSuccess = false;
        } catch (NoSuchFieldError e) {
            initSuccess = false;
        }
        return initSuccess;
    }

    /**
     * 播放提示音效
     * 
     * @param context
     *            对应的View的context
     * @param soundid
     *            提示音类型,SOUND_EFFECT_CLICK=1;SOUND_EFFECT_ERROR=2;
     * @return true：正常播放提示音；false：没有播放过提示音
     */
    public static boolean playSoundEffect(Context context, int soundid) {
        boolean playSoundEffect = false;
        if (mSound != null && context != null) {
            // soundid is passed on unchecked; true only means a play call was made.
            mSound.playSoundEffect(context, soundid);
            playSoundEffect = true;
        }
        return playSoundEffect;
    }

    /**
     * Resolved once at class load; null when Settings.System has no public SYSPROP_DEVICE_NAME
     * field or reading it fails.
     */
    private static final String SYSPROP_DEVICE_NAME = getSyspropDeviceNameConstants();

    /**
     * 辅助方法，避免兼容性问题。
     * @return 系统属性的常量字符串。
     */
    private static String getSyspropDeviceNameConstants() {
        String ret = null;
        try {
            final Class<?> clz = Class.forName("android.provider.Settings$System");
            final Field field = clz.getField("SYSPROP_DEVICE_NAME");
            // The field is static, so the object argument is ignored; String.valueOf turns a null
            // field value into the text "null".
            ret = String.valueOf(field.get(clz));
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (final LinkageError e) {
            e.printStackTrace();
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取系统提供的设备名称。
     * 
     * @param context
     *            Context。
     * @return 返回系统设置的设备名称。
     */
    public static String getDeviceName(Context context) {
        String ret = null;
        // A null context returns null without touching settings.
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            ret = Settings.System.getString(cr, SYSPROP_DEVICE_NAME);
        }
        return ret;
    }
}
