/*
 * Builds the JSON bodies for each kind of log record from a shared set of device fields.
 * initDevicesInfo fills those fields on a background thread. buildBaseJson copies them into a new
 * object, with isNullString turning nulls into empty strings, and each build method adds its own
 * keys before converting the object to text. URL reports are cut down to a host name by
 * getDomainName, which first percent-encodes a URL whose % escapes are malformed.
 */
package com.android.letv.browser.common.modules.lelogpost;

import android.os.Build;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.common.utils.UiTypeTool;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPostJsonAbility {
    private static LogPostJsonAbility instance;
    private static final String RESPONSE_VERSION = "2.0";
    private DevicesInfo mDevicesInfo;
    private String mMac, mModel, mVersion;
    private String mHwBrand, mHwDevice, mHwModel, mHwHardware, mHwId, mHwSerial;
    private String mBrand;
    private String mUudid = "";

    private LogPostJsonAbility() {
    }

    /**
     * Reports built before this thread finishes carry empty strings for every device field.
     * createNewUuid needs mDevicesInfo, which only this thread sets.
     */
    public void initDevicesInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDevicesInfo = new DevicesInfo(BaseApplication.getApplication());
                mModel = DevicesInfo.getmModel();
                mMac = mDevicesInfo.getDeviceMac();
                mUudid = mDevicesInfo.getUdid();
                mHwModel = Build.MODEL;
                mVersion = mDevicesInfo.getVersion();
                mHwBrand = Build.BRAND;
                mHwDevice = Build.DEVICE;
                mHwHardware = Build.HARDWARE;
                mHwId = Build.ID;
                mHwSerial = Build.SERIAL;
                mBrand = Build.MANUFACTURER;
            }
        }).start();
    }

    public static LogPostJsonAbility getInstance() {
        if (instance == null) {
            synchronized (LogPostJsonAbility.class) {
                if (instance == null) {
                    instance = new LogPostJsonAbility();
                }
            }
        }
        return instance;
    }

    public String buildStartReport() {
        String result = buildBasicReport();
        return result;
    }

    /**
     * Adds "dur", the heartbeat length in seconds, to the base fields.
     */
    public String buildBeatReport(int dur) {
        JSONObject json = buildBaseJson(new JSONObject());
        try {
            json.put("dur", dur);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Only the host part is sent; a URL with no match, such as an empty one, gives an empty "url".
     */
    public String buildUrlReport(String url) {
        JSONObject json = buildBaseJson(new JSONObject());
        String realUrl = getDomainName(url);
        try {
            json.put("url", isNullString(realUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String buildBaiduSearchUrlReport() {
        String result = buildBasicReport();
        return result;
    }

    public String buildBaiduVideoUrlReport() {
        String result = buildBasicReport();
        return result;
    }

    public String buildNavigateReport(String url) {
        JSONObject json = buildBaseJson(new JSONObject());
        try {
            json.put("url", isNullString(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The playback uuid replaces the device uuid under the same "uuid" key, alongside the title,
     * url and duration.
     */
    public String buildPlayVideoReport(String title, String url, String uuid, int dur) {
        JSONObject json = buildBaseJson(new JSONObject());
        try {
            json.remove("uuid");
            json.put("title", isNullString(title));
            json.put("url", isNullString(url));
            json.put("uuid", isNullString(uuid));
            json.put("dur", dur);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String buildBasicReport() {
        return buildBaseJson(new JSONObject()).toString();
    }

    /**
     * Fills the passed object in place and returns it. "bundle" is always 0, and "channel" is one
     * of two labels chosen by the UI type. "brand" is a fixed label when DevicesInfo.getIsOwnBrand
     * accepts the model, and Build.MANUFACTURER otherwise.
     */
    private JSONObject buildBaseJson(JSONObject result) {
        try {
            result.put("sv", isNullString(RESPONSE_VERSION));
            result.put("mac", isNullString(mMac));
            result.put("ver", isNullString(mVersion));
            result.put("hwBrand", isNullString(mHwBrand));
            result.put("hwDevice", isNullString(mHwDevice));
            result.put("hwModel", isNullString(mHwModel));
            result.put("hwHardware", isNullString(mHwHardware));
            result.put("hwId", isNullString(mHwId));
            result.put("hwSerial", isNullString(mHwSerial));
            result.put("model", isNullString(mModel));
            result.put("uuid", isNullString(mUudid));
            result.put("bundle", 0);
            if (UiTypeTool.getIsCIBNUI()) {
                result.put("channel", "CIBN");
            } else {
                result.put("channel", "DEFAULT");
            }
            if (DevicesInfo.getIsOwnBrand(isNullString(mModel))) {
                result.put("brand", "letv");
            } else {
                result.put("brand", isNullString(mBrand));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String isNullString(String parameters) {
        String result = "";
        if (parameters != null) {
            result = parameters;
        }
        return result;
    }

    private String getDomainName(String url) {
        String regFormat = "(?<=//|)((\\w)+\\.)+\\w+";
        String result = null;
        if (!verifyURLEncoding(url)) {
            url = URLEncoder.encode(url).replace("%2F", "/");
        }
        Pattern r = Pattern.compile(regFormat);
        Matcher m = r.matcher(url);
        if (m.find()) {
            result = m.group();
        }
        return result;
    }

    public String createNewUuid() {
        return mDevicesInfo.getUdid();
    }

    /**
     * Returns true when every % is followed by two hex digits, and false for an empty string.
     * "a%2Fb" passes. "a%2" fails because the % sits within the last two characters, and "a%zz"
     * fails in parseHex.
     */
    private boolean verifyURLEncoding(String line) {
        if (line.length() == 0) {
            return false;
        }
        for (int index = line.indexOf('%'); index >= 0 && index < line.length();
             index = line.indexOf('%', index + 1)) {
            if (index >= line.length() - 2) {
                return false;
            }
            try {
                int digit = parseHex((byte) line.charAt(index + 1));
                digit = parseHex((byte) line.charAt(index + 2));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true; // The string has no bad % escapes
    }

    /**
     * Gives the value of one ASCII hex digit, 0 to 15, upper or lower case, and throws
     * IllegalArgumentException for any other character.
     */
    private static int parseHex(byte b) {
        int digit;
        if ((b >= 0x30 /* '0' */) && (b <= 0x39 /* '9' */)) {
            digit = b - 0x30 /* '0' */;
        } else if ((b >= 0x41 /* 'A' */) && (b <= 0x46 /* 'F' */)) {
            digit = b - 0x41 /* 'A' */ + 10;
        } else if ((b >= 0x61 /* 'a' */) && (b <= 0x66 /* 'f' */)) {
            digit = b - 0x61 /* 'a' */ + 10;
        } else {
            throw new IllegalArgumentException("Invalid hex char '" + b + "\'");
        }
        return digit;
    }
}
