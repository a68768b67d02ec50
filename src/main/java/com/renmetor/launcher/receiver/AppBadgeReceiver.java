/*
 * Turns badge-update broadcasts into a BadgeInfo record and passes it to T2LauncherDao, which
 * updates the count shown on an app's icon.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.altetro.alibs.log.AppLog;

/**
 * 应用图标角标的广播
 *
 */
public class AppBadgeReceiver extends BroadcastReceiver
{

	/**
	 * Non-static inner class, so an instance can only be made through a receiver instance, as
	 * onReceive does.
	 */
	public class BadgeInfo
	{

		public String packageName;
		public String className;
		public int msgType;
		public int msgCount;

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLog.d("AppBadgeReceiver", "onReceive ---> action:" + intent.getAction());
		if ("android.intent.action.LETV_BADGE_MESSAGE.UPDATE".equals(intent.getAction()))
		{
			String packageName = intent.getStringExtra("packageName");
			String className = intent.getStringExtra("className");
			// Missing type or count extras come through as -1.
			int msgType = intent.getIntExtra("msgType", -1);
			int msgCount = intent.getIntExtra("msgCount", -1);

			AppLog.d("AppBadgeReceiver", "onReceive ---> packageName:" + packageName);
			AppLog.d("AppBadgeReceiver", "onReceive ---> className:" + className);
			AppLog.d("AppBadgeReceiver", "onReceive ---> msgType:" + msgType);
			AppLog.d("AppBadgeReceiver", "onReceive ---> msgCount:" + msgCount);


			// Both names are needed to identify the icon; if either is null or empty, the
			// broadcast is dropped without updating anything.
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className))
			{
				BadgeInfo badgeInfo = new BadgeInfo();
				badgeInfo.packageName = packageName;
				badgeInfo.className = className;
				badgeInfo.msgType = msgType;
				badgeInfo.msgCount = msgCount;
				T2LauncherDao.getInstance(context).updateBadge(badgeInfo);
			}
		}
	}

}
