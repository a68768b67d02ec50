package com.android.letv.browser.common.modules.lelogpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.letv.browser.HomeStart;
import stubs.LogServer;
import stubs.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Usage logs posted to the log host (its stand-in on loopback), with their retries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LogPostExecutorTest {

    private static List<String> kinds() {
        List<String> kinds = new ArrayList<>();
        for (LogServer.Report report : LogServer.REPORTS) {
            kinds.add(report.kind);
        }
        return kinds;
    }

    private static void waitFor(int reports) throws InterruptedException {
        for (int i = 0; i < 100 && LogServer.REPORTS.size() < reports; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startUpHeartbeatAndSearchReportsReachTheLogHost() throws Exception {
        StubServers.start();
        LogServer.REPORTS.clear();
        LogPostJsonAbility.getInstance().initDevicesInfo();
        Thread.sleep(200);
        LogPostExecutor log = LogPostExecutor.getInstance();

        log.startUpRecordInformation();
        HomeStart.home(); // the home screen begins the heartbeat
        log.baiduSearchRecordInformation();
        waitFor(3);
        log.stopHeart();
        waitFor(4);

        List<String> kinds = kinds();
        assertEquals(4, kinds.size());
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("startup", "heartbeat", "baidu")));
        LogServer.Report startUp = LogServer.REPORTS.get(kinds.indexOf("startup"));
        assertEquals("2.0", startUp.json.getString("sv"));
        assertEquals("DEFAULT", startUp.json.getString("channel"));
        assertEquals("first beat", 10, LogServer.REPORTS.get(kinds.indexOf("heartbeat")).json.getInt("dur"));
        assertEquals("heartbeat", kinds.get(3));
    }

    @Test
    public void aRefusedReportIsSentAgainEvery30sFiveTimesInAll() throws Exception {
        StubServers.start();
        final AtomicInteger tries = new AtomicInteger();
        StubServers.route(80, false, "log.vendor.example", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            LogPostExecutor.getInstance().navRecordInformation("http://news.example/");
            for (int i = 0; i < 8; i++) {
                int before = tries.get();
                for (int j = 0; j < 100 && tries.get() == before; j++) {
                    Thread.sleep(20);
                }
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
            }
            assertEquals(5, tries.get());
        } finally {
            LogServer.start();
        }
    }
}
