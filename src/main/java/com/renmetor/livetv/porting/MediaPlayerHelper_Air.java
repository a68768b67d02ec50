/*
 * Applies a channel's saved display mode to the video output through a vendor PictureManager class
 * reached by reflection. applyDisplayMode chooses the player object from AppConfig.playerType,
 * reads the channel's mode from the "channel" preferences and the current video size, and maps the
 * mode to an EnumVideoArcType ordinal passed to native_setAspectRatio. It returns without changes
 * when the player is null, the video size is zero or the class cannot be loaded, and it logs and
 * swallows reflection errors. Only one instance exists, created lazily by getInstance.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.ifacetv.browser.R;
import com.renmetor.common.util.display.DisplayUtils;
import com.renmetor.launcher.config.AppConfig;
import com.altetro.alibs.log.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerHelper_Air implements MediaPlayerInterface {

	/**
	 * The ordinals are sent as ints, so the order of these constants decides the values passed;
	 * only E_16x9 and E_AUTO are used here.
	 */
	public enum EnumVideoArcType {
		E_DEFAULT, E_16x9, E_4x3, E_AUTO, E_Panorama, E_JustScan, E_Zoom1, E_Zoom2, E_14x9,
		E_AR_DotByDot,
		E_AR_Subtitle,
		E_AR_Movie,
		E_AR_Personal,
		E_4x3_PanScan,
		E_4x3_LetterBox,
		E_16x9_PillarBox,
		E_16x9_PanScan,
		E_4x3_Combind, E_16x9_Combind, E_Zoom_2x, E_Zoom_3x, E_Zoom_4x, E_MAX
	} 

	private static MediaPlayerHelper_Air instance;

	private MediaPlayerHelper_Air() {

	}

	/**
	 * Created on first use with no locking.
	 */
	public static MediaPlayerHelper_Air getInstance() {
		if (instance == null) {
			instance = new MediaPlayerHelper_Air();
		}
		return instance;

	}

	private static String logTag = "MediaPlayerHelper_Air";

	/**
	 * 设置播放器的外视频显示模式
	 */ 
	@Override
	public void applyDisplayMode(PlayerHolder playerHolder, String channelName) {
		// 版本1和3使用BVideoView，其他版本使用MediaPlayer
		if (AppConfig.playerType == 1
				|| AppConfig.playerType == 3) {
			if (playerHolder.videoView == null) {
				AppLog.warn(logTag, "player is null");
				return;
			}
		} else {
			if (playerHolder.mediaPlayer == null) {
				AppLog.warn(logTag, "player is null");
				return;
			}
		}

		SharedPreferences sc = playerHolder.context.getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		// A missing key gives "0", so xDefault. The stored value is first compared with the
		// localised 16:9 and 4:3 strings and then with the codes "2", "1" and "0"; any other value
		// keeps x16VS9.
		String mode = sc.getString(channelName, "0");
		DisplayMode myMode = DisplayMode.x16VS9;
		if (playerHolder.context.getString(R.string.setting_display_16vs9).equals(mode)) {
			myMode = DisplayMode.x16VS9;
		} else if (playerHolder.context.getString(R.string.setting_display_4vs3).equals(mode)) {
			myMode = DisplayMode.x4VS3;
		} else if (mode.equals("2")) {
			myMode = DisplayMode.xFull;
		} else if (mode.equals("1")) {
			myMode = DisplayMode.xOriginal;
		} else if (mode.equals("0")) {
			myMode = DisplayMode.xDefault;
		}

		DisplayMetrics displayMetrics = DisplayUtils
				.getDisplayMetrics(playerHolder.context);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;

		int videoWidth = 0;
		int videoHeight = 0;

		if (AppConfig.playerType == 1
				|| AppConfig.playerType == 3) {
			videoWidth = playerHolder.videoView.getVideoWidth();
			videoHeight = playerHolder.videoView.getVideoHeight();
		} else {
			videoWidth = playerHolder.mediaPlayer.getVideoWidth();
			videoHeight = playerHolder.mediaPlayer.getVideoHeight();
		}

		AppLog.debug(logTag, "width:" + videoWidth + " height:" + videoHeight);

		if (videoHeight == 0 || videoWidth == 0) {
			return;
		}

		float videoRate = 0;
		float deviceRate = 0;

		// Height over width, e.g. 1080 / 1920 = 0.5625 on a landscape 1920x1080 screen.
		deviceRate = (float) deviceHeight / (float) deviceWidth;

		Class<?> picManager = null;

		try {
			picManager = Class.forName("com.mstar.android.tvapi.common.PictureManager");
			AppLog.debug(logTag, " com.mstar.android.tvapi.common.PictureManager ");
		} catch (ClassNotFoundException e1) {
			// picManager为空，在finally中返回
		} finally {
			AppLog.debug(logTag, "--------picManager=" + picManager);
			// This return ends the whole method when the class is absent; the empty catch only
			// lets control reach it.
			if (picManager == null)
				return;
		}

		Method method_getInstance = null;
		Object object_PictureManager_Instance = null;

		try {
			method_getInstance = picManager.getMethod("getInstance");
			method_getInstance.setAccessible(true);
			// getInstance is static, so it is invoked with a null target.
			object_PictureManager_Instance = method_getInstance.invoke(null);

			// getDeclaredMethod also finds non-public methods, and setAccessible allows calling
			// them.
			Method method_setAspectRatio = picManager.getDeclaredMethod(
					"native_setAspectRatio", new Class<?>[] { int.class });

			method_setAspectRatio.setAccessible(true);


			AppLog.debug(logTag, "MediaPlayerHelper_40 mode=" + myMode);
			// x16VS9 and x4VS3 reach the default branch and set no ratio.
			switch (myMode) {
			case xDefault:
				// E.g. 4:3 video gives 0.75, which is above 0.5625, so E_16x9 is sent; a 2.35:1
				// film gives about 0.43, so E_AUTO is sent.
				videoRate = (float) videoHeight / (float) videoWidth;
				AppLog.debug(logTag, "default mode rate=" + videoRate + ";deviceRate="
						+ deviceRate);
				if (videoRate > deviceRate) {
					method_setAspectRatio
							.invoke(object_PictureManager_Instance,
									EnumVideoArcType.E_16x9.ordinal());
				} else {
					method_setAspectRatio
					.invoke(object_PictureManager_Instance,
							EnumVideoArcType.E_AUTO.ordinal());
				}
				break;
			case xOriginal:
				AppLog.debug(logTag, "original mode");
				method_setAspectRatio.invoke(object_PictureManager_Instance,
						EnumVideoArcType.E_AUTO.ordinal());
				break;
			case xFull:
				AppLog.debug(logTag, "fullscreen mode");
				method_setAspectRatio.invoke(object_PictureManager_Instance,
						EnumVideoArcType.E_16x9.ordinal());
				break;
			default:
				break;
			}

		} catch (NoSuchMethodException e) {
			AppLog.debug(logTag, " NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			AppLog.debug(logTag, " IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			AppLog.debug(logTag, " IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			AppLog.debug(logTag, " InvocationTargetException");
			e.printStackTrace();
		}
		// Runs after any caught reflection error as well, since the catches only log.
		AppLog.debug(logTag, " mode=" + myMode);

	}

}
