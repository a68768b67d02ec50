package com.android.letv.browser.videoplayer.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.StubServers;
import stubs.VideoParseServer;

/** A page parsed by the parse service's stand-in into title, formats and play parts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // BrowserApplication is still excluded
public class VideoParseTaskTest {

    static final String PAGE = "http://www.video-search.example/play/101";

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    /** Runs the task and returns what reached the callback, on the main thread. */
    static Object[] parse(String page, String format) throws Exception {
        final Object[] got = new Object[2];
        VideoParseTask task = new VideoParseTask(page, format, new VideoParseTask.ParseCallback() {
            @Override
            public void onParseSuccess(VideoInfo info) {
                got[0] = info;
                got[1] = Thread.currentThread();
            }

            @Override
            public void onParseError(ParseError error) {
                got[0] = error;
                got[1] = Thread.currentThread();
            }
        }, RuntimeEnvironment.getApplication());
        task.execute((Void) null);
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        return got;
    }

    @Test
    public void pageParsesIntoPartsAndFormats() throws Exception {
        VideoInfo info = (VideoInfo) parse(PAGE, "hd")[0];
        assertEquals("Harbour Lights", info.getPageUrl());
        assertArrayEquals(new String[] {"Standard", "HD"}, info.getTags());
        assertArrayEquals(new String[] {"sd", "hd"}, info.getUrls());
        assertEquals("hd", info.getQuality());
        assertArrayEquals(new String[] {"http://vpsea.flvcd.com/media/101_hd_1.wav",
                "http://vpsea.flvcd.com/media/101_hd_2.wav"}, info.getHeaders());
        assertEquals(90000, info.getBufferSize());
        assertEquals("http://vpsea.flvcd.com/thumbs/101.png", info.getLanguage());
        assertNull("the ad service has no ad", info.getCodec());
    }

    @Test
    public void escapedTitleAndDefaultFormatWhenNoneAsked() throws Exception {
        VideoInfo info = (VideoInfo) parse("http://www.video-search.example/play/201", "")[0];
        assertEquals("Tea House \"Stories\" & Tales", info.getPageUrl());
        assertEquals("hd", info.getQuality());
        assertArrayEquals(new String[] {"http://vpsea.flvcd.com/media/201_hd_1.wav"}, info.getHeaders());
    }

    @Test
    public void unknownPageAndFailingServiceReportAnErrorOnTheMainThread() throws Exception {
        assertNotNull((ParseError) parse("http://www.video-search.example/play/999", "")[0]);
        StubServers.route(80, false, VideoParseServer.PARSE_HOST,
                ex -> {
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                });
        try {
            assertNotNull((ParseError) parse(PAGE, "")[0]);
        } finally {
            StubServers.route(80, false, VideoParseServer.PARSE_HOST,
                    new VideoParseServer(new File(StubServers.dataDir(), "video")).parseApi());
        }
    }

    @Test
    public void aParseAnswerThatIsNotJsonReportsAnError() throws Exception {
        StubServers.route(80, false, VideoParseServer.PARSE_HOST,
                ex -> {
                    byte[] page = "<html>busy</html>".getBytes("UTF-8");
                    ex.sendResponseHeaders(200, page.length);
                    ex.getResponseBody().write(page);
                    ex.close();
                });
        try {
            assertNotNull((ParseError) parse(PAGE, "")[0]);
        } finally {
            StubServers.route(80, false, VideoParseServer.PARSE_HOST,
                    new VideoParseServer(new File(StubServers.dataDir(), "video")).parseApi());
        }
    }
}
