package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.launcher.app.BootCompletedReceiver;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.receiver.AlarmReceiver;
import com.renmetor.launcher.util.DesktopPrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's manifest receivers and the desktop switching rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LauncherReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void alarmInitSetsTheSixAndEighteenOClockAlarmsAndTheNewDayOneAndRedoesThemOnce() {
        new AlarmReceiver().onReceive(app, new Intent("com.renmetor.action.alarm.init"));
        assertEquals(3, alarms().size());
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(3, alarms().size());
        app.getSharedPreferences("day_night", Context.MODE_PRIVATE).edit().clear().commit();
        new AlarmReceiver().onReceive(app, new Intent("com.renmetor.action.alarm.new_day"));
        assertTrue(app.getSharedPreferences("day_night", Context.MODE_PRIVATE).contains("night"));
    }

    @Test
    public void aDownloadedRecommendationAsksToInstallAndReplacesTheEarlierTip() {
        Intent intent = new Intent("com.renmetor.action.recomend.download.finish");
        intent.putExtra("recommend_apk_url", "file:///sdcard/Download/game.apk");
        intent.putExtra("recommend_apk_name", "game.apk");
        new AlarmReceiver().onReceive(app, intent);
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        new AlarmReceiver().onReceive(app, intent);
        assertTrue(!first.isShowing());
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("\"game.apk\" has been downloaded. Install it now?",
                ((TextView) tip.findViewById(R.id.qsp_dialog_message)).getText().toString());
        tip.findViewById(R.id.qsp_dialog_positive).performClick();
        assertTrue(!tip.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity().filterEquals(new Intent(Intent.ACTION_VIEW).setDataAndType(
                android.net.Uri.parse("file:///sdcard/Download/game.apk"), "application/vnd.android.package-archive")));
    }

    @Test
    public void bootStartsTheLauncherOnlyWhenItIsTheLauncherTypeAndNotASystemApp() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renmetor.launcher.T2LauncherActivity", started.getComponent().getClassName());

        app.getSharedPreferences("desktop_prefs", Context.MODE_PRIVATE).edit()
                .putInt("desktop_type", DesktopPrefs.TYPE_LIVE_ONLY).commit();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSignalSourceDesktopOpensTheTvInputOnThePortAsked() {
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.renmetor.launcher.app.AppLauncher.startSignalSource(launcher, "HDMI1");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("HDMI1", started.getStringExtra("extraPort"));
        assertEquals("com.letv.tvinput.SignalSourceActivity",
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void theNextDesktopIsAskedOfTheLauncherUnlessLockedOrLast() {
        DesktopManager desktops = DesktopManager.getInstance(app);
        desktops.setCurrentDesktop(2);
        desktops.showNextDesktop();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("toDesktopIndex", -1));

        desktops.setCurrentDesktop(3);
        assertEquals(3, DesktopPrefs.getSavedDesktop(app));
        desktops.showNextDesktop();
        assertNull(shadowOf(app).getNextStartedActivity());

        desktops.setCurrentDesktop(1);
        app.getSharedPreferences("desktop_prefs", Context.MODE_PRIVATE).edit()
                .putInt("desktop_type", DesktopPrefs.TYPE_LIVE_ONLY).commit();
        assertTrue(desktops.isLocked());
        desktops.showNextDesktop();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
