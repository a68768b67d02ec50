/*
 * Handles clock, date and zone broadcasts plus its own alarm actions, refreshing the day/night
 * state through DayNightHelper and keeping three RTC alarms pending: today's 06:00 and 18:00
 * switches and a new-day alarm just after midnight. Events that can move the clock or date rebuild
 * those alarms, and date changes also tell AppLauncher. Every alarm is addressed back to this
 * receiver, so the new-day alarm re-enters the date branch and schedules the following day,
 * keeping the cycle going. A further action shows a dialog offering to install a downloaded
 * recommended package.
 */
package com.renmetor.launcher.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ifacetv.browser.R;
import com.renmetor.launcher.app.AppLauncher;
import com.renmetor.launcher.util.DayNightHelper;
import com.renmetor.launcher.widget.QspDialog;
import com.altetro.alibs.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 定时器广播接收器
 * 主要用于日夜间模式切换和日期切换相关的逻辑控制
 *
 */
public class AlarmReceiver extends BroadcastReceiver
{
    private static String TAG = "AlarmReceiver";

    /**
     * Set on each broadcast before any branch runs; the install dialog and its button listeners
     * use it to build the dialog and start the installer.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            this.context = context;

            AppLog.d(TAG, "DayNightReceiver:   " + intent.getAction());

            // Date, time, zone and init events all refresh the day/night state and rebuild the
            // alarms, because a clock or zone change leaves the absolute trigger times stale.
            // The new-day alarm set below is a date change too.
            if (Intent.ACTION_DATE_CHANGED.equals(intent
                    .getAction()) || "com.renmetor.action.alarm.new_day".equals(intent.getAction()))
            {
                DayNightHelper.getInstance(context).refresh();
                scheduleAlarms(context);
                AppLauncher.onDateChanged(context);
            }
            else if (Intent.ACTION_TIME_CHANGED.equals(intent
                    .getAction()))
            {
                DayNightHelper.getInstance(context).refresh();
                scheduleAlarms(context);
            }
            else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent
                    .getAction()))
            {
                DayNightHelper.getInstance(context).refresh();
                scheduleAlarms(context);
            }
            else if ("com.renmetor.action.alarm.init".equals(intent
                    .getAction()))
            {
                DayNightHelper.getInstance(context).refresh();
                scheduleAlarms(context);
            }
            else if ("com.renmetor.action.alarm.day_night".equals(intent.getAction()))
            {
                // A 06:00 or 18:00 switch only changes the mode; the pending alarms are left as
                // they are.
                DayNightHelper.getInstance(context).refresh();
            }
            else if ("com.renmetor.action.download.finish".equals(intent.getAction())){
            }else if ("com.renmetor.action.recomend.download.finish".equals(intent.getAction()))
            {
            	final String apkUrl = intent.getStringExtra("recommend_apk_url");
                final String fileName = intent.getStringExtra("recommend_apk_name");
            	// Without a URL there is nothing to hand to the installer, so no dialog is shown.
            	if(!TextUtils.isEmpty(apkUrl)){
            		showInstallRecommendTip(apkUrl, fileName);
            	}
            }
        }

    }


    /**
     * Static: the manifest makes a new receiver for each broadcast, and the next one must find the
     * tip still showing.
     */
    static QspDialog installTipDialog;
    /**
     * Any tip still showing is dismissed first, so only one stays on screen.
     */
    private void showInstallRecommendTip(final String apkUrl, String fileName) {
        AppLog.d(TAG, "--showInstallRecomendTip--");
        if (installTipDialog != null && installTipDialog.isShowing()) {
            installTipDialog.dismiss();
        }
        installTipDialog = new QspDialog(context, R.style.QspDialog);
        // The file name is wrapped in double quotes before being formatted into the message
        // string.
        installTipDialog.setMessage(String.format(context.getString(R.string.has_download_apk), "\"" + fileName + "\""));
        installTipDialog.setPositiveButton(R.string.install_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.d(TAG, "--onClick--file=" + apkUrl);
                // The package installer takes the downloaded file.
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.parse(apkUrl), "application/vnd.android.package-archive");
                context.startActivity(install);
                installTipDialog.dismiss();
            }
        });
        installTipDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installTipDialog.dismiss();
            }
        });
        // A dialog built on a receiver context has no activity window to attach to, so it needs an
        // overlay window type; API 26 and later require TYPE_APPLICATION_OVERLAY in place of
        // TYPE_SYSTEM_ALERT.
        installTipDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        installTipDialog.show();
    }

    private void scheduleAlarms(Context context){
        // Clearing the old alarms first means every rebuild starts with nothing pending.
        cancelAlarms(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 6点和18点定时器，日夜间切换
        // Triggers are today's 06:00 and 18:00; a time already past fires at once, and RTC alarms
        // do not wake the device. Each has its own request code, so the second does not replace
        // the first.
        am.set(AlarmManager.RTC, toMillis("06:00"), alarmIntent(context, 0, "com.renmetor.action.alarm.day_night"));
        am.set(AlarmManager.RTC, toMillis("18:00"), alarmIntent(context, 1, "com.renmetor.action.alarm.day_night"));

        // 换日逻辑
        PendingIntent pi2 = alarmIntent(context, 0, "com.renmetor.action.alarm.new_day");
        am.set(AlarmManager.RTC, getNextDayMillis(), pi2);
    }

    private void cancelAlarms(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel only finds the alarm if this PendingIntent matches the scheduled one: same action
        // and request code.
        am.cancel(alarmIntent(context, 0, "com.renmetor.action.alarm.day_night"));
        am.cancel(alarmIntent(context, 1, "com.renmetor.action.alarm.day_night"));
        am.cancel(alarmIntent(context, 0, "com.renmetor.action.alarm.new_day"));
    }

    /** Addressed to this receiver: an implicit broadcast does not reach a manifest receiver. */
    private PendingIntent alarmIntent(Context context, int requestCode, String action) {
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per action and request code, and newer
        // Android versions require an explicit mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, requestCode,
                new Intent(action).setClass(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }



    /**
     * Turns a "kk:mm" string into that time on today's date in the default zone: for "18:00" the
     * parsed hour 18, minute 0 and zero seconds and milliseconds are copied onto a calendar
     * holding now, giving today at 18:00:00.000. Returns 0 if parsing fails.
     */
    @SuppressLint("SimpleDateFormat")
    private long toMillis(String time){
        SimpleDateFormat df = new SimpleDateFormat("kk:mm");
        long ret = 0;
        try
        {
            Date d = df.parse(time);
            Calendar c0 = Calendar.getInstance();
            // Only the clock fields of the parsed date are used; its date part is discarded.
            c0.setTimeInMillis(d.getTime());
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(System.currentTimeMillis());
            c1.set(Calendar.HOUR_OF_DAY, c0.get(Calendar.HOUR_OF_DAY));
            c1.set(Calendar.MINUTE, c0.get(Calendar.MINUTE));
            c1.set(Calendar.SECOND, c0.get(Calendar.SECOND));
            c1.set(Calendar.MILLISECOND, c0.get(Calendar.MILLISECOND));
            AppLog.d(TAG,
                    "DayNightReceiver:" + c1.getTime().toLocaleString());

            ret = c1.getTimeInMillis();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * 计算下一天的开始时间，为第二天的 0:00:01
     */
    @SuppressLint("SimpleDateFormat")
    private long getNextDayMillis()
    {
        SimpleDateFormat df = new SimpleDateFormat("kk:mm");
        long ret = 0;
        try
        {
            Date d = df.parse("23:59");
            Calendar c0 = Calendar.getInstance();
            c0.setTimeInMillis(d.getTime());
            // This calendar is fixed to GMT+8, so the hour and minute set below are read in that
            // zone rather than the device's.
            Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            c1.setTimeInMillis(System.currentTimeMillis());
            c1.set(Calendar.HOUR_OF_DAY, c0.get(Calendar.HOUR_OF_DAY));
            c1.set(Calendar.MINUTE, c0.get(Calendar.MINUTE));
            c1.set(Calendar.SECOND, c0.get(Calendar.SECOND));
            c1.set(Calendar.MILLISECOND, c0.get(Calendar.MILLISECOND));
            // 23:59:00.000 plus 60 s is 00:00:00 of the next day, and the extra second gives
            // 00:00:01, all in the GMT+8 zone of c1.
            c1.setTimeInMillis(c1.getTimeInMillis() + 61000L);
            AppLog.d(TAG,
                    "calculateDateChanged:" + c1.getTime().toLocaleString());

            ret = c1.getTimeInMillis();
        }
        catch (ParseException e)
        {
            // On a parse failure the method returns 0, a time already in the past.
            e.printStackTrace();
        }

        return ret;

    }


}
