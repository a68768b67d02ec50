/*
 * Answers network questions through Android's connectivity and Wi-Fi services, and caches the
 * Wi-Fi MAC address in a static field. initDeviceInfo must run before getMac returns anything but
 * the default "0", because getMac only reads the cached value.
 */
package com.android.letv.browser.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class DeviceUtil {

	private static final String TAG = "LetvUSB: ";
	/**
	 * Holds "0" until initDeviceInfo finds a MAC, and is shared by all callers because it is
	 * static.
	 */
	private static String mMac = "0";

	/**
	 * 检测网络连接是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// When there is no active network the result is null, which counts as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		}
		return false;
	}

	public static boolean isNetworkConnecting(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo != null) {
			// Turns the supplicant state into a detailed state, so connecting, authenticating and
			// obtaining an address all count as in progress.
			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
			if (state == NetworkInfo.DetailedState.CONNECTING || state == NetworkInfo.DetailedState.AUTHENTICATING || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				return true;
			} else if (state == NetworkInfo.DetailedState.SCANNING) {
				List<WifiConfiguration> lists = wifiManager.getConfiguredNetworks();
				if (lists != null && lists.size() > 0) {
					return true;
				}
			}
		}

		return false;
	}

	public static String getMac() {
		return mMac;
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Returns -1 when there is no active network, otherwise the ConnectivityManager type
		// constant.
		return networkInfo == null ? -1 : networkInfo.getType();
	}

	public static String getIP(Context context) {
		String ip = null;
		int network = getNetworkType(context);
		if (network == 9) {
		}
		return ip;
	}

	public static void initDeviceInfo(Context context) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanager == null ? null : wifimanager.getConnectionInfo();
		String mac;
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff"; a null manager,
		// connection info or address leaves the earlier value in place.
		if (wifiinfo != null && (mac = wifiinfo.getMacAddress()) != null)
			DeviceUtil.mMac = mac.replaceAll(":", "");
	}

}
