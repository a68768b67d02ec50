/*
 * Identifies the device and the app: MAC address, model, ROM version, app version and random IDs.
 * Model detection asks StvManager first, then falls back to mapping the first five characters of
 * the ROM version through mnewDevicesList; a model found by either route sets a static flag that
 * isLetvDevice also reads. On recognised devices getDeviceMac takes the StvManager MAC. Otherwise
 * it tries Wi-Fi, then the wired-MAC system property, then a random 12-digit value kept in shared
 * preferences so that it stays the same across calls.
 */
package com.android.letv.browser.common.utils;


import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.letv.browser.common.app.BaseApplication;

import eui.tv.sdk.api.base.stvmanager.StvManager;

import java.util.Random;
import java.util.UUID;

public class DevicesInfo {

	/**
	 * Set at construction and used for system services and package lookups.
	 */
	private Context context;
	public String getDeviceMac() {
		// isLetvDevice calls getmModel, which sets the static flag as a side effect.
		if(isLetvDevice()){
			try {
				// Any exception from the SDK returns null instead of trying the fallback MACs.
				return StvManager.getStvMac();
			} catch (Exception e) {
				return null;
			}
		}else{
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null){
				String mac=wifiInfo.getMacAddress();
				// An all-zero Wi-Fi address is ignored, and the method falls through to the random
				// MAC.
				if(mac!=null&&!"000000000000".equals(mac.replaceAll(":", ""))){
					return mac.replaceAll(":", "");
				}
			}else{
				if(!"".equals(getWiredMac())){
					return getWiredMac();
				}
			}
			return calculateDeviceMacRandom();
		}
	}

	public final static String GENERATED_MAC = "generated_mac";

	public String calculateDeviceMacRandom() {
		String str = "";
		SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences(GENERATED_MAC, Context.MODE_PRIVATE);
		// A stored non-empty value is reused, so the random MAC is generated only once for each
		// set of app data.
		if (!"".equals(sp.getString(GENERATED_MAC, ""))) {
			str = sp.getString(GENERATED_MAC, "");
		} else {
			Random rand = new Random();
			StringBuilder tmpMac = new StringBuilder();
			// Twelve decimal digits, each 0 to 9, such as "483920175634": the length of a MAC
			// without colons, but with no hex letters.
			for (int i = 0; i < 12; i++) {
				tmpMac.append(String.valueOf(rand.nextInt(10)));
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(GENERATED_MAC, tmpMac.toString());
			// commit writes synchronously, so the value is saved before it is returned.
			editor.commit();
			str = tmpMac.toString();
		}
		return str;
	}

	public String getWiredMac() {
		String wiredMac;
		try {
			// Any failure reading the property gives an empty string, which getDeviceMac treats as
			// no wired MAC.
			wiredMac = SystemProperties.get("net.local.mac").replaceAll(":", "");
		} catch (Exception e) {
			wiredMac = "";
		}
		return wiredMac;
	}

	public DevicesInfo(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}


	public int getVersionCode() {
		// Stays 0 if the package lookup fails.
		int version = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Set to true by getmModel whenever it finds a model and never reset, so once true it stays
	 * true for the life of the process.
	 */
	private static boolean mIsletvdevices = false;

	static public String getmModel() {
		String newModel;
		try {
			newModel = StvManager.getStvModel();
		} catch (Exception e) {
			newModel = null;
		}
		// Fallback example: a ROM version starting "V2101" gives the prefix "V2101", which maps to
		// "S40". The ROM string needs at least six characters, and an unknown prefix leaves the
		// model null.
		if (TextUtils.isEmpty(newModel)) {
			String rom = DevicesInfo.getRomVersion();
			if (rom != null && rom.length() > 5) {
				newModel = rom.substring(0, 5);
				newModel = mnewDevicesList.get(newModel);
				if (!TextUtils.isEmpty(newModel)) {
					mIsletvdevices = true;
				}
			}
		} else {
			mIsletvdevices = true;
		}
		return newModel;
	}

	public String getDeviceOS() {
		String deviceOS = "android";
		return deviceOS;
	}

	public String getDeviceOSVersion() {
		String deviceOSVersion = Build.VERSION.RELEASE;
		return deviceOSVersion;
	}

	/**
	 * A random UUID with its hyphens removed, giving 32 hex characters; each call makes a new
	 * value and nothing is stored.
	 */
	public String getUdid() {
		String str = UUID.randomUUID().toString();
		String[] strings = str.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			sb.append(strings[i]);
		}
		return sb.toString();
	}

	public final static String key = "YOUR_KEY_HERE";

	/**
	 * Matches by substring after upper-casing, so "newc1s" matches, and short entries such as "C1"
	 * match any model that contains them.
	 */
	public static boolean getIsOwnBrand(String model) {
		if (model != null) {
			for (int i = 0; i < ownMobilesFromWiki.length; i++) {
				if (model.toUpperCase().contains(ownMobilesFromWiki[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private static final String[] ownMobilesFromWiki = { "C1", "C1S", "C1A", "C1B", "T1", "T1S",
			"NEWC1S", "S40", "GS39", "S50", "S240", "S250", "X60", "MAX70", "C2", "S2-40", "S2-50" };

	public static final ArrayMap<String, String> mnewDevicesList = new ArrayMap<String, String>();
	static {
		mnewDevicesList.put("V1101", "X60");
		mnewDevicesList.put("V1201", "MAX4-70");
		mnewDevicesList.put("V1202", "MAX4-70");
		mnewDevicesList.put("V1301", "LetvWiFI");
		mnewDevicesList.put("V1401", "MAX4-65B");
		mnewDevicesList.put("V2101", "S40");
		mnewDevicesList.put("V2102", "S40AUO");
		mnewDevicesList.put("V2103", "S50");
		mnewDevicesList.put("V2201", "X50Air");
		mnewDevicesList.put("V2202", "S250");
		mnewDevicesList.put("V2203", "U1");

		mnewDevicesList.put("V2301", "X3-55");
		mnewDevicesList.put("V2302", "X3-55US");
		mnewDevicesList.put("V2303", "X3-50UHD");

		mnewDevicesList.put("V2401", "X4-55");
		mnewDevicesList.put("V2402", "UMAX85");
		mnewDevicesList.put("V2403", "X4-55");
		mnewDevicesList.put("V2404", "MAX455");
		mnewDevicesList.put("V2406", "X455N");
		mnewDevicesList.put("V2501", "X4-55M");

		mnewDevicesList.put("V3101", "C1S");
		mnewDevicesList.put("V3201", "G1");
		mnewDevicesList.put("V3202", "U2");
		mnewDevicesList.put("V3203", "U3");
		mnewDevicesList.put("V3301", "U4");

	}

	/**
	 * Exact, case-insensitive match against api14Mode only.
	 */
	public static boolean getIsApi14(String model) {
		if (model != null) {
			for (int i = 0; i < api14Mode.length; i++) {
				if (model.toUpperCase().equals(api14Mode[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private static final String[] api14Mode = { "T1", "S40", "S50" };

	public static boolean isLetvDevice() {
		// getIsOwnBrand runs first, so getmModel has already updated the flag before it is read.
		return getIsOwnBrand(getmModel()) || (mIsletvdevices);
	}

	public static boolean isApi14Mode() {
		return getIsApi14(getmModel());
	}

	public static String getRomVersion() {
		try {
			return StvManager.getStvSwVersion();
		} catch (Exception e) {
			return null;
		}
	}
	
	
	TelephonyManager telephonyManager;

}
