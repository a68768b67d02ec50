/*
 * Exposes device facts and reporting calls of the platform LetvManager to apps. Linkage errors
 * become the SDK's checked exceptions, so a build that lacks the class or one of its methods
 * yields StvExceptionNoClass or StvExceptionNoMethod instead of an Error. Most static methods
 * forward one call unchanged; getStvDeviceType and getDevice try a second source when the
 * preferred LetvManager method is absent. The reporting methods are instance methods that share
 * the LetvManager made in the constructor. The int constants name the codes the getters return for
 * device type, platform, zone, carrier state, voice type and camera count.
 */
package eui.tv.sdk.api.base.stvmanager;

import android.content.Context;
import android.os.SystemProperties;

import com.android.letvmanager.LetvManager;

import eui.tv.sdk.custom.exception.StvExceptionInitializer;
import eui.tv.sdk.custom.exception.StvExceptionNoClass;
import eui.tv.sdk.custom.exception.StvExceptionNoMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Getters and the eye-protection setter are static and can be called without constructing this
 * class; only the report methods need an instance.
 */
public class StvManager {

    /**
     * 机顶盒
     */
    public static final int DEVICE_TYPE_BOX = 3;

    /**
     * 电视 乐视TV
     */
    public static final int DEVICE_TYPE_TV = 1;

    /**
     * 手机 乐视手机
     */
    public static final int DEVICE_TYPE_PHONE = 2;

    /**
     * TV_TYPE codes follow neither name nor declaration order: WASU is 1, CNTV 2, CIBN 3, third
     * party 0 and invalid -1. Compare against the constants rather than assuming a sequence.
     */
    public static final int TV_TYPE_WASU = 1;

    public static final int TV_TYPE_CIBN = 3;

    public static final int TV_TYPE_CNTV = 2;

    /**
     * 以上不适用 为第三方
     */
    public static final int TV_TYPE_THIRD = 0;

    /**
     * 无效
     */
    public static final int TV_TYPE_INVALID = -1;

    /**
     * 无摄像头
     */
    public static final int NO_CAMREA = 0;

    /**
     * 1摄像头设备
     */
    public static final int NO1_CAMREA = 1;

    /**
     * 2摄像头设备
     */
    public static final int NO2_CAMREA = 2;

    /**
     * 3摄像头设备
     */
    public static final int NO3_CAMREA = 3;


    /**
     * 语音助手类型 LELE
     */
    public static final int VOICE_TYPE_LELE = 1;

    /**
     * 语音助手类型 YUZHISHENG
     */
    public static final int VOICE_TYPE_YUZHISHENG = 2;

    /**
     * 6a801
     */
    public static final int PLATFORM_6A801 = 0;

    /**
     * 6a918
     */
    public static final int PLATFORM_6A918 = 1;

    /**
     * 6a928
     */
    public static final int PLATFORM_6A928 = 2;

    /**
     * 6a938
     */
    public static final int PLATFORM_6A938 = 3;

    /**
     * apq8064
     */
    public static final int PLATFORM_APQ8064 = 4;

    /**
     * apq8094
     */
    public static final int PLATFORM_APQ8094 = 5;

    /**
     * apq8096
     */
    public static final int PLATFORM_APQ8096 = 6;

    /**
     * s905
     */
    public static final int PLATFORM_S905 = 7;

    /**
     * s812
     */
    public static final int PLATFORM_S812 = 8;


    /**
     * m6
     */
    public static final int PLATFORM_M6 = 9;


    /**
     * 中国大陆地区 cn
     */
    public static final int ZONE_CN = 0;

    /**
     * 香港地区 hk
     */
    public static final int ZONE_HK = 1;

    /**
     * 台湾地区 tw
     */
    public static final int ZONE_TW = 2;

    /**
     * 俄罗斯地区 ru
     */
    public static final int ZONE_RU = 3;

    /**
     * 韩国地区 kr
     */
    public static final int ZONE_KR = 4;

    /**
     * 日本地区 jp
     */
    public static final int ZONE_JP = 5;

    /**
     * 美国地区 us
     */
    public static final int ZONE_US = 6;

    /**
     * 欧洲地区 eu
     */
    public static final int ZONE_EU = 7;

    /**
     * 印度地区 in
     */
    public static final int ZONE_IN = 8;

    /**
     * 澳洲地区 au
     */
    public static final int ZONE_AU = 9;

    /**
     * 禁用状态
     */
    public static final int CARRIER_STATE_DENIED = 0;

    /**
     * 允许状态
     */
    public static final int CARRIER_STATE_ALLOWED = 1;

    /**
     * 默认状态
     */
    public static final int CARRIER_STATE_DEFAULT = 2;

    /**
     * Assigned once in the constructor and never reassigned. Every report made through one
     * StvManager goes to this same LetvManager object.
     */
    private LetvManager mLetvManager;

    /**
     * Only linkage errors are translated; a RuntimeException from the LetvManager constructor
     * reaches the caller unchanged. If construction throws, no StvManager exists, so the report
     * methods never run with an unset mLetvManager.
     */
    public StvManager(Context context) throws StvExceptionNoClass, StvExceptionInitializer {
        try {
            mLetvManager = new LetvManager(context);
        } catch (ExceptionInInitializerError e) {
            // ExceptionInInitializerError arises when a static initializer fails during this first
            // use of LetvManager; it gets its own exception type, separate from the missing-class
            // case.
            throw new StvExceptionInitializer(StvManager.class);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            // A missing constructor is reported as StvExceptionNoClass, the same type as a missing
            // class, so callers see one exception for both cases.
            throw new StvExceptionNoClass(StvManager.class);
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视设备类型(设备) <br>
     * return 1=TV, 3=BOX (PHONE 也按 BOX 返回), 0=未知<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvDeviceType() throws StvExceptionNoClass, StvExceptionNoMethod {
        // Tries LetvManager.getLetvDeviceType first. Only when that method does not exist does it
        // derive the type from the platform code, and then from a system property.
        int DeviceType;
        try {
            DeviceType = LetvManager.getLetvDeviceType();
            // Phone (2) is folded into box (3). This path therefore returns 1, 3 or any other code
            // LetvManager gives, unchanged, but never DEVICE_TYPE_PHONE.
            if (DeviceType == 2) {
                DeviceType = 3;
            }
        } catch (NoClassDefFoundError e) {
            // No fallback is tried here, because the platform fallback below also calls
            // LetvManager.
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            // Runs when getLetvDeviceType is absent. Platform codes 0 to 6 map to TV (1) and codes
            // 7 to 9 map to box (3); for example, PLATFORM_APQ8064 (4) gives 1 and PLATFORM_S905
            // (7) gives 3.
            try {
                // getStvPlatform converts its own linkage errors into checked exceptions carrying
                // getStvPlatform's signature, and those leave this method directly. The catches
                // below therefore only see errors from the SystemProperties lookup.
                int platform = getStvPlatform();
                switch (platform) {
                    case StvManager.PLATFORM_6A801:
                    case StvManager.PLATFORM_6A918:
                    case StvManager.PLATFORM_6A928:
                    case StvManager.PLATFORM_6A938:
                    case StvManager.PLATFORM_APQ8064:
                    case StvManager.PLATFORM_APQ8094:
                    case StvManager.PLATFORM_APQ8096:
                        DeviceType = 1;
                        break;
                    case StvManager.PLATFORM_S905:
                    case StvManager.PLATFORM_S812:
                    case StvManager.PLATFORM_M6:
                        DeviceType = 3;
                        break;
                    default:
                        // Any other platform code, such as 10, falls back to ro.product.type. The
                        // default passed is null, so an unset property yields null and ends in the
                        // 0 branch.
                        String deviceType = SystemProperties.get("ro.product.type", null);
                        // Matching ignores case: "tv" or "Tv" gives 1, "Box" gives 3, and any
                        // other text gives 0, meaning unknown.
                        if (deviceType != null && "TV".equalsIgnoreCase(deviceType)) {
                            DeviceType = 1;
                        } else if (deviceType != null && "BOX".equalsIgnoreCase(deviceType)) {
                            DeviceType = 3;
                        } else {
                            DeviceType = 0;
                        }
                        break;
                }
            } catch (NoClassDefFoundError error) {
                // Reached only if SystemProperties cannot be linked; it is reported against
                // StvManager, like the outer catch.
                throw new StvExceptionNoClass(StvManager.class);
            } catch (NoSuchMethodError error) {
                throw new StvExceptionNoMethod(StvManager.class, "public static int getStvDeviceType()");
            }
        }
        // DeviceType is assigned on every path that gets here: either the direct call or one of
        // the three switch outcomes.
        return DeviceType;
    }

    /**
     * 功能描述: <br>
     * 返回乐视设备平台 <br>
     * return 0=6a801, 1=6a918, 2=6a928, 3=6a938, 4=apq8064, 5=apq8094, 6=apq8096, 7=s905, 8=s812, 9=m6<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvPlatform() throws StvExceptionNoClass, StvExceptionNoMethod {
        // LetvManager's code is returned with no range check. A value outside 0 to 9 reaches
        // callers as is; getStvDeviceType sends such a value to its ro.product.type fallback.
        try {
            return LetvManager.getLetvPlatform();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvPlatform()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视设备运营商 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvCarrier() throws StvExceptionNoClass, StvExceptionNoMethod {
        // Like every static wrapper in this class, only NoClassDefFoundError and NoSuchMethodError
        // are caught. A RuntimeException thrown inside LetvManager reaches the caller unchanged,
        // unlike in StvPictureManager.
        try {
            return LetvManager.getLetvCarrier();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvCarrier()");
        }
    }

    /**
     * 功能描述: <br>
     * 运营商状态 <br>
     * 0= 禁用状态；1= 允许状态；2= 默认状态 <br>
     *
     * @param context 上下文
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvCarrierState(Context context) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Compare the result with CARRIER_STATE_DENIED (0), CARRIER_STATE_ALLOWED (1) or
            // CARRIER_STATE_DEFAULT (2). This method does not check the range, and context is
            // handed on without a null check.
            return LetvManager.getLetvCarrierState(context);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvCarrierState(Context context)");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视设备大区 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvZone() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Compare the result with the ZONE_ constants, from ZONE_CN (0) up to ZONE_AU (9). No
            // mapping or range check is done here.
            return LetvManager.getLetvZone();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvZone()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视语音助手 <br>
     * VOICE_TYPE_LELE 或 VOICE_TYPE_YUZHISHENG <br>
     *
     * @param context 上下文
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvVoice(Context context) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Compare the result with VOICE_TYPE_LELE (1) or VOICE_TYPE_YUZHISHENG (2). Any other
            // value passes through unchanged.
            return LetvManager.getLetvVoice(context);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvVoice(Context context)");
        }
    }


    /**
     * 功能描述: <br>
     * 获取乐视动态摄像头个数 <br>
     *
     * @param context 上下文
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static int getStvMotionCamera(Context context) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The camera count is returned as given. The NO_CAMREA to NO3_CAMREA constants cover 0
            // to 3, and a larger count is not clamped.
            return LetvManager.getLetvMotionCamera(context);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int getStvMotionCamera(Context context)");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视型号 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvModel() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // String getters like this one pass LetvManager's string straight through; no default
            // or trimming is applied here.
            return LetvManager.getLetvModel();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvModel()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视UI版本 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvUiVersion() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Nothing is cached in this class, so each call, here and in every other getter, asks
            // LetvManager again.
            return LetvManager.getLetvUiVersion();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvUiVersion()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回乐视UI类型 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvUiType() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The string is handed over as LetvManager produces it; callers decide how to parse or
            // compare it.
            return LetvManager.getLetvUiType();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvUiType()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回当前设备的key值 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvDeviceKey() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The key is not stored by StvManager; a caller that needs it repeatedly either calls
            // again or keeps its own copy.
            return LetvManager.getLetvDeviceKey();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvDeviceKey()");
        }
    }

    /**
     * 功能描述: <br>
     * 获取屏幕尺寸 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvDimensions() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The size comes back as a String, not a number; any numeric use needs parsing by the
            // caller.
            return LetvManager.getLetvDimensions();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvDimensions()");
        }
    }


    /**
     * 功能描述: <br>
     * 获取销售地区 <br>
     *
     * @param context 上下文
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getSaleArea(Context context) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // context is handed to LetvManager.getSaleArea unchanged; this method adds no null
            // check of its own.
            return LetvManager.getSaleArea(context);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getSaleArea(Context context)");
        }
    }


    /**
     * 功能描述: <br>
     * 返回硬件版本 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvHwVersion() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Like the other version getters, the value is returned exactly as LetvManager gives
            // it.
            return LetvManager.getLetvHwVersion();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvHwVersion()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回发布版本 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvReleaseVersion() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            return LetvManager.getLetvReleaseVersion();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvReleaseVersion()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回软件版本 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvSwVersion() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            return LetvManager.getLetvSwVersion();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvSwVersion()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回设备mac地址 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvMac() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The address string is passed through without formatting or validation.
            return LetvManager.getLetvMac();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvMac()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回设备UA <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvUA(Context context) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // context is forwarded unchanged to getLetvUA, and the result is returned as is.
            return LetvManager.getLetvUA(context);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvUA(Context context)");
        }
    }

    /**
     * 功能描述: <br>
     * 返回SN序列号 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getStvSn() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // No check for empty or null is made before returning.
            return LetvManager.getLetvSn();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getStvSn()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回设备ID <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getID() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // A linkage failure here surfaces as the checked exceptions, never as an Error, so
            // callers can catch them to pick a substitute ID.
            return LetvManager.getID();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getID()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回系统语言配置 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getLanguage() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The language string is read on each call, so a configuration change shows up on the
            // next call.
            return LetvManager.getLanguage();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getLanguage()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回通用参数 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getGeneralParam() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The string is returned without splitting or parsing here.
            return LetvManager.getGeneralParam();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getGeneralParam()");
        }
    }

    /**
     * 功能描述: <br>
     * 返回ott机子域名 <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getDomain(Context context, String type) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Both context and type are passed straight through; this wrapper does not validate
            // type.
            return LetvManager.getDomain(context, type);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static String getDomain(Context context, String label)");
        }
    }


    /**
     * 功能描述: <br>
     * 按key返回设备信息, 无Context版本时回退到旧接口<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static String getDevice(Context context, String key) throws StvExceptionNoClass, StvExceptionNoMethod {
        // Prefers the overload that takes context and key. Only when that overload is missing does
        // it retry with getDevice(key), dropping context.
        try {
            return LetvManager.getDevice(context, key);
        } catch (NoClassDefFoundError e) {
            // A missing class is not retried, because the key-only overload lives in the same
            // class.
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            try {
                // The key-only overload's result is returned exactly as the first overload's would
                // be, so callers cannot tell which one answered.
                return LetvManager.getDevice(key);
            } catch (NoClassDefFoundError error) {
                throw new StvExceptionNoClass(StvManager.class);
            } catch (NoSuchMethodError error) {
                // Reached when both overloads are missing; the exception names the context
                // variant.
                throw new StvExceptionNoMethod(StvManager.class, "public static String getDevice(Context context, String name)");
            }
        }
    }

    /**
     * 功能描述: <br>
     * 返回ott机子配置信息<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean getBooleanDevice(String key) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The primitive boolean from LetvManager is returned directly. No default is applied
            // here for an unknown key, so the outcome for such a key is whatever LetvManager
            // returns.
            return LetvManager.getBooleanDevice(key);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean getBooleanDevice(String key)");
        }
    }

    /**
     * 功能描述: <br>
     * 判断该机子是不是4k机子<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isStv4K() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Each is* capability check asks LetvManager on every call; the answer is not stored
            // in this class.
            return LetvManager.isLetv4K();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isStv4K()");
        }
    }


    /**
     * 功能描述: <br>
     * 是否支持护眼模式<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isSupportEyeProtection() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The returned boolean is passed through unchanged; the same two linkage errors are
            // translated.
            return LetvManager.isSupportEyeProtection();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int isSupportEyeProtection()");
        }

    }

    /**
     * 功能描述: <br>
     * 是否支持DTMB<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isStvDtmb() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The platform decides the answer; no device-type or platform code from this class is
            // consulted.
            return LetvManager.isLetvDtmb();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isStvDtmb()");
        }
    }

    /**
     * 功能描述: <br>
     * 是否支持杜比解码<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isSupportDolby() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Like the other capability checks, this only forwards; any RuntimeException from
            // LetvManager propagates.
            return LetvManager.isSupportDolby();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isSupportDolby()");
        }
    }


    /**
     * 功能描述: <br>
     * 是否支持DTS解码<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isSupportDts() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // The result comes from LetvManager alone, with no local fallback when support is
            // unknown.
            return LetvManager.isSupportDts();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isSupportDts()");
        }
    }

    /**
     * 功能描述: <br>
     * 是否远场语音<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isSupportFarSpeak() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Forwarded unchanged; there is no second source to try if the method is missing.
            return LetvManager.isSupportFarSpeak();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isSupportFarSpeak()");
        }
    }


    /**
     * 功能描述: <br>
     * 是否支持体感感应<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static boolean isSupportMotionSensor() throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // Forwarded unchanged; a missing method surfaces as StvExceptionNoMethod.
            return LetvManager.isSupportMotionSensor();
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static boolean isSupportMotionSensor()");
        }
    }

    /**
     * 功能描述: <br>
     * 配置护眼模式<br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public static void setEyeProtectionMode(Context context, int mode) throws StvExceptionNoClass, StvExceptionNoMethod {
        try {
            // mode is forwarded without a range check. Nothing is returned, so success shows only
            // as the absence of an exception.
            LetvManager.setEyeProtectionMode(context, mode);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public static int setEyeProtectionMode(Context context, int mode)");
        }
    }


    /**
     * 功能描述: <br>
     * 上报日志, 日志上报未运行时先启动<br>
     *
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public boolean onReportLog(String msgType, String getMsg, String postMsg) throws StvExceptionNoMethod {
        // Only NoSuchMethodError is translated here, so a RuntimeException from any of the three
        // calls reaches the caller.
        try {
            // isRunReportLog is checked on every call, and startReportLog runs only when it
            // reports false. This happens before the message is sent, so the first report also
            // starts report logging.
            if (!mLetvManager.isRunReportLog()) {
                mLetvManager.startReportLog();
            }
            // LetvManager's boolean result is returned unchanged.
            return mLetvManager.onReportLog(msgType, getMsg,postMsg);
        }  catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public boolean onReportLog(String msgType, String getMsg, String postMsg)");
        }
    }

    /**
     * 功能描述: <br>
     * 上报第三方数据<br>
     *
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public void onReportThird(final String appId, final String type, final Map<String, String> data) throws StvExceptionNoMethod {
        try {
            // Calls the Map overload of onReportLog, not the String one used by the instance
            // onReportLog. It does not start report logging first.
            mLetvManager.onReportLog(appId, type, data);
        }  catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public void onReportLog(final String appId, final String type, final Map<String, String> data)");
        }
    }

    /**
     * 功能描述: <br>
     * 上报Agnes<br>
     *
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public void onReportAgnes(String appName, String widgetId, String eventType, HashMap<String, String> eventPropsMap) throws StvExceptionNoMethod {
        try {
            // eventPropsMap is passed on as the same HashMap object; no copy is made here.
            mLetvManager.reportEvent(appName, widgetId, eventType, eventPropsMap);
        }  catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public void reportEvent(String appName, String widgetId, String eventType, HashMap<String, String> eventPropsMap)");
        }
    }

    /**
     * 功能描述: <br>
     * 上报cloud数据<br>
     *
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public void onReportCloud(String msgType, String msg) throws StvExceptionNoMethod {
        try {
            // Forwards to onReportToCloud; unlike onReportLog, no running check or start is done
            // first.
            mLetvManager.onReportToCloud(msgType, msg);
        }  catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public void onReportToCloud(String msgType, String msg)");
        }
    }

    /**
     * 功能描述: <br>
     * 上报酷云数据<br>
     *
     * @throws StvExceptionNoMethod NoSuchMethodError
     */
    public void onReportKuyun(Context context, String msgType, Map<String, String> data) throws StvExceptionNoMethod {
        try {
            // context, msgType and data are forwarded unchanged to onReportKuyun; only a missing
            // method is translated.
            mLetvManager.onReportKuyun(context, msgType, data);
        }  catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvManager.class, "public void onReportToCloud(String msgType, String msg)");
        }
    }

}
