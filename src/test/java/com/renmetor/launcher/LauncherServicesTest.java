package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.altetro.common.log.LogBuffer;
import com.renmetor.gems.ChannelCLService;
import com.renmetor.launcher.logs.ConsoleService;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.launcher.util.DesktopPrefs;
import com.renmetor.common.time.DateHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import stubs.ChannelListServer;

/** The launcher's started services: the channel-list upload, the log dump, the scheduled updates and the IP lookup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LauncherServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelFilesAreUploadedOnceEach() throws Exception {
        stubs.StubServers.start(); // the channel-list server of ChannelCLService.apiUrl
        File list = new File(app.getFilesDir(), "channels.txt");
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write("CCTV-1,http://live.example/cctv1.m3u8\n".getBytes(StandardCharsets.UTF_8));
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(list.getAbsolutePath());
        for (int run = 0; run < 2; run++) {
            ChannelCLService.startChannelCheck(app, paths);
            Intent intent = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(ChannelCLService.class, intent).create().handleIntent();
        }
        List<String> bodies = ChannelListServer.UPLOADS;
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(0).contains("name=\"QAuth\"") && bodies.get(0).contains("CCTV-1,http://live.example/cctv1.m3u8"));
        assertTrue(bodies.get(1).contains("name=\"QAuth\"") && !bodies.get(1).contains("filename="));
    }

    @Test
    public void theDumpActionWritesTheLogBufferToTheLog() {
        LogBuffer.getInstance().add("tuned to channel 5");
        Robolectric.buildService(ConsoleService.class,
                new Intent("qsp.intent.action.CONSOLE.DUMP")).create().startCommand(0, 1);
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConsoleService")) {
            found |= item.msg.equals("tuned to channel 5");
        }
        assertTrue(found);
    }

    @Test
    public void theLauncherStartSchedulesTheUpdatesAndStopCancelsBoth() throws Exception {
        java.lang.reflect.Field cpu = com.renmetor.launcher.config.LauncherInitializer.class.getDeclaredField("cpuName");
        cpu.setAccessible(true);
        cpu.set(null, null); // a new process
        com.renmetor.launcher.config.LauncherInitializer.init(app);
        Intent start = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.renmetor.action.auto-update.start", start.getAction());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        Intent timeAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent fired = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
            assertEquals(UpdateService.class.getName(), fired.getComponent().getClassName());
            long first = alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime();
            if ("qsp.intent.action.UPDATE_CHANNEL_LIST".equals(fired.getAction())) {
                assertEquals(15 * 60 * 1000L, first);
                assertEquals(10 * 60 * 60 * 1000L, alarm.interval);
            } else {
                assertEquals("qsp.intent.action.UPDATE_SERVER_TIME", fired.getAction());
                assertEquals(0L, first);
                assertEquals(60 * 60 * 1000L, alarm.interval);
                timeAlarm = fired;
            }
        }
        // the server-time alarm sets the desktops' clock to the time server's, here two hours on
        stubs.StubServers.start();
        stubs.TimeServer.shiftMs = 2 * 60 * 60 * 1000L;
        Robolectric.buildService(UpdateService.class, timeAlarm).create().startCommand(0, 1);
        for (int i = 0; i < 200 && DateHolder.ServerClock.getTimeInMillis() - System.currentTimeMillis() < 60 * 60 * 1000L; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(120, Math.round((DateHolder.ServerClock.getTimeInMillis() - System.currentTimeMillis()) / 60000.0));
        Robolectric.buildService(UpdateService.class, new Intent("com.renmetor.action.auto-update.stop"))
                .create().startCommand(0, 1);
        assertTrue(alarms().isEmpty());
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return org.robolectric.Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    @Test
    public void theIpLookupKeepsTheAddressTheServiceSees() throws Exception {
        stubs.StubServers.start();
        AppContainer.getInstance().init(app); // the launcher's Volley queue
        Robolectric.buildService(UpdateService.class, new Intent("com.renmetor.launcher.ip_address_create"))
                .create().startCommand(0, 1);
        for (int i = 0; i < 200 && DesktopPrefs.getIpAddress(app) == null; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("127.0.0.1", DesktopPrefs.getIpAddress(app));
    }
}
