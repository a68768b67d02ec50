package com.renmetor.livetv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altetro.live.ChannelHistory;
import com.altetro.live.ChannelsConst;
import com.altetro.live.FavoriteManager;
import com.altetro.live.OrderProgramManager;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.channel.Category;
import com.altetro.live.config.CategoryConfig;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.LetvChannelData;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;
import com.altetro.live.data.TVChannelData;
import com.altetro.live.manager.LiveDataManager;
import com.altetro.live.parser.ProgramUtil;
import com.letv.interactprogram.v1.InteractProgramSession;
import com.letv.interactprogram.v1.ProgramListReq;
import com.letv.programs.LetvProgramClient;
import com.letv.programs.LetvProgramListEntry;
import com.letv.programs.OnResponseLetvBatchCurrentPrograms;
import com.letv.programs.OnResponseLetvProgramList;
import com.renmetor.launcher.desktop.app.AppDatabaseHelper;
import com.renmetor.launcher.receiver.UsbReceiver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubServers;

/** The live-TV data layer against the channel and program stand-ins of stubs/servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveDataTest {
    private Application app;
    private ChannelsConst.Event lastEvent;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    /** Drops the singletons, as a new app process starts without them. */
    private ChannelManager restart() throws Exception {
        for (Class<?> c : Arrays.asList(ChannelManager.class, FavoriteManager.class, ChannelHistory.class,
                com.altetro.live.ChannelLog.class, OrderProgramManager.class, AppDatabaseHelper.class)) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        lastEvent = null;
        ChannelManager.init(app);
        ChannelManager manager = ChannelManager.getInstance();
        manager.addChannelsListener((event, count) -> lastEvent = event);
        return manager;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private ChannelManager loaded() throws Exception {
        await(() -> lastEvent == ChannelsConst.Event.REQUEST_CHANNELS);
        return ChannelManager.getInstance();
    }

    private static List<String> enames(List<ChannelData> channels) {
        List<String> out = new ArrayList<>();
        for (ChannelData c : channels) out.add(c.getEname());
        return out;
    }

    @Test
    public void channelListComesFromTheServerInOrderWithStreamsByKind() throws Exception {
        ChannelManager manager = loaded();
        // the shopping channel is not among the sources asked for (2, 5, 7)
        assertEquals(Arrays.asList("cctv1", "cctv5", "btv", "letv_sports", "letv_movie"), enames(manager.getChannels()));
        assertTrue(manager.getChannel(2) instanceof TVChannelData);
        assertTrue(manager.getChannel(3) instanceof LetvChannelData);
        assertEquals("cctv1", manager.getCurrentChannel().getEname());
        StreamData hd = manager.getChannel(0).findStream("1300");
        assertEquals("高清", hd.rate_name);
        HttpURLConnection media = (HttpURLConnection) new URL(hd.tv).openConnection();
        assertEquals(200, media.getResponseCode());
        assertEquals(4044, media.getContentLength());
    }

    @Test
    public void eachChannelGetsTheDaysProgramsWithCurrentAndNext() throws Exception {
        ChannelManager manager = loaded();
        for (String ename : Arrays.asList("cctv1", "letv_sports")) { // interact (signed) and Letv playbill
            ChannelData channel = manager.getChannel(ename);
            channel.getCurrentProgram();
            await(() -> channel.getProgramList().size() > 3);
            ProgramData current = channel.getCurrentProgram();
            long now = System.currentTimeMillis();
            assertTrue(current.getBeginTimeMs() <= now && now < current.getEndTimeMs());
            List<ProgramData> day = channel.getProgramList();
            ProgramData next = channel.getNextProgram();
            if (current == day.get(day.size() - 1)) {
                assertNull(next);
            } else {
                assertEquals(current.getEndTimeMs(), next.getBeginTimeMs());
            }
        }
        assertEquals(9, manager.getChannel("cctv1").getProgramList().size());
    }

    @Test
    public void categoriesAreOneStateUnderTheirNames() throws Exception {
        ChannelManager manager = loaded();
        List<String> types = new ArrayList<>();
        for (Category c : manager.getCategories()) types.add(c.type);
        assertEquals(Arrays.asList("3", "1", "2", "6", "7", "8", "5"), types);
        assertEquals("央视", Category.typeNames.get("6"));
        assertEquals(Arrays.asList("cctv1", "cctv5"), enames(manager.getChannels("6")));
        assertEquals("8", LiveDataManager.getInstance().getDefaultMode(manager.getChannel("letv_movie")));
        LiveDataManager.getInstance().setCurrentMode("7");
        assertEquals("7", CategoryConfig.getInstance().getCurrentCategory());
        assertEquals(4, CategoryManager.getInstance().getCurrentIndex());
    }

    @Test
    public void favouritesHistoryCustomChannelsAndReservationsSurviveARestart() throws Exception {
        ChannelManager manager = loaded();
        FavoriteManager.getInstance().addFavorite("cctv5");
        ChannelHistory.getInstance().addChannel("btv");
        Thread.sleep(5);
        ChannelHistory.getInstance().addChannel("cctv1");
        CustomChannel mine = new CustomChannel("My TV");
        StreamData stream = new StreamData();
        stream.tv = "http://api.iptv.example/media/sd.wav";
        mine.add(stream);
        manager.saveCustomChannels(Collections.singletonMap(mine.getEname(), (ChannelData) mine));
        OrderProgramData order = new OrderProgramData();
        order.channelEname = "btv";
        order.programTitle = "Variety Show";
        order.programBeginTimeMs = 1000L;
        OrderProgramManager.getInstance().addOrder(order);
        manager.onChannelPlayed(2);

        manager = restart(); // the kept list, before the server answers
        assertEquals("My TV", manager.getChannel(5).title);
        assertEquals(stream.tv, manager.getChannels("5").get(0).getDefStream().tv);
        assertEquals(Collections.singletonList("cctv5"), enames(manager.getChannels("2")));
        assertEquals(Arrays.asList("cctv1", "btv"), enames(manager.getChannels("1")));
        assertTrue(OrderProgramManager.getInstance().isOrdered("btv", "Variety Show", 1000L));
        assertEquals("btv", manager.getCurrentChannel().getEname());
    }

    @Test
    public void aMountedSticksListIsImportedAsCustomChannels() throws Exception {
        loaded();
        File stick = Files.createTempDirectory("usb").toFile();
        Files.write(new File(stick, "tv.txt").toPath(), ("News,#genre#\n# comment\n"
                + "My TV,http://h/a#http://h/b\nOther,http://h/c\nMy TV,http://h/d\n").getBytes(StandardCharsets.UTF_8));
        Intent mounted = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + stick));
        new UsbReceiver().onReceive(app, mounted);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ChannelManager manager = ChannelManager.getInstance();
        await(() -> manager.getChannels("5").size() == 2);
        ChannelData mine = manager.getChannels("5").get(0);
        assertEquals("My TV", mine.title);
        assertEquals(3, mine.getStreamList().size());
        assertEquals("http://h/d", mine.getStreamList().get(2).tv);
    }

    @Test
    public void aLetvChannelAsksForItsProgramsAgainAfterAFailedAnswer() throws Exception {
        List<OnResponseLetvProgramList> asked = new ArrayList<>();
        LetvChannelData channel = new LetvChannelData(101, "letv_sports", "Sports", null);
        channel.mountProgramClient(new LetvProgramClient() {
            @Override
            public void requestLetvProgramList(Integer id, Date date, boolean directly, OnResponseLetvProgramList cb) {
                asked.add(cb);
            }

            @Override
            public void requestLetvBatchCurrentPrograms(OnResponseLetvBatchCurrentPrograms cb) {
            }
        });
        channel.requestProgramList(null, true);
        asked.get(0).onResponseLetvProgramList(new IOException("network down"), null);
        await(() -> channel.getState() == ChannelData.State.IDLE);
        channel.requestProgramList(null, true);
        assertEquals(2, asked.size());
    }

    @Test
    public void theInteractApiTakesTheAppsSignatureAndRefusesAnAlteredRequest() throws Exception {
        InteractProgramSession session = new InteractProgramSession(ProgramListReq.apiUrl,
                new ProgramListReq(Arrays.asList("CCTV-1")));
        session.sign();
        assertEquals(200, get(session.queryEncodedURL(), session.request.getHeaders()));
        assertEquals(401, get(session.queryEncodedURL().replace("CCTV-1", "CCTV-5"), session.request.getHeaders()));
    }

    private static int get(String url, List<NameValuePair> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        for (NameValuePair h : headers) conn.addRequestProperty(h.getName(), h.getValue());
        return conn.getResponseCode();
    }

    @Test
    public void playbillTimesWithoutSecondsStayApart() {
        LetvProgramListEntry a = new LetvProgramListEntry();
        a.play_time = "2024-05-01 19:00";
        LetvProgramListEntry b = new LetvProgramListEntry();
        b.play_time = "2024-05-01 19:30";
        List<ProgramData> programs = ProgramUtil.fromLetvEntries(Arrays.asList(a, b));
        assertEquals(2, programs.size());
        assertEquals(30 * 60 * 1000L, programs.get(1).getBeginTimeMs() - programs.get(0).getBeginTimeMs());
    }

    @Test
    public void playbillTimesAreBeijingTime() {
        LetvProgramListEntry a = new LetvProgramListEntry();
        a.play_time = "2024-05-01 19:00:00";
        assertEquals(1714561200000L, ProgramUtil.fromLetvEntries(Arrays.asList(a)).get(0).getBeginTimeMs()); // 11:00 UTC
    }
}
