package com.android.letv.browser.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.playhistory.PlayHistoryManager;
import com.android.letv.browser.playhistory.PlayHistoryRecord;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubs.StubServers;

/**
 * The player as the page screen starts it: the parse stand-in's parts of one page, played through
 * Robolectric's MediaPlayer shadow (each part's length registered as its media info).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // BrowserApplication is still excluded
public class VideoPlayerActivityTest {

    static final String PAGE = "http://www.video-search.example/play/101";
    static final String MEDIA = "http://vpsea.flvcd.com/media/";
    static final String[] SD = {MEDIA + "101_sd_1.wav", MEDIA + "101_sd_2.wav"};

    private ShadowMediaPlayer decoder;
    private MediaPlayer media;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void media() {
        for (String q : new String[] {"sd", "hd"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "101_" + q + "_1.wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "101_" + q + "_2.wav"),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            media = player;
            decoder = shadow;
        });
    }

    /** The extras the page screen hands over for the page's standard-quality parts. */
    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("file_name", "Harbour Lights").putExtra("duration", 90000)
                .putExtra("videoList", SD).putExtra("url", PAGE)
                .putExtra("video_capture", "http://vpsea.flvcd.com/thumbs/101.png")
                .putExtra("formatList", new String[] {"Standard", "HD"})
                .putExtra("formatCodeList", new String[] {"sd", "hd"}).putExtra("currentFormat", "sd");
    }

    /** Starts the player; its surface is created, which starts playback. */
    static ActivityController<VideoPlayerActivity> start(Intent intent) {
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.mSurfaceView);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return c;
    }

    /** Runs the main looper until the decoder plays url (the player sets it up on its own thread). */
    void awaitPlaying(String url) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (decoder.getDataSource() != null && decoder.getDataSource().equals(DataSource.toDataSource(url))
                    && decoder.isReallyPlaying()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not playing " + url);
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void press(VideoPlayerActivity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partsPlayInOrderThenThePlayerCloses() throws Exception {
        VideoPlayerActivity a = start(intent()).get();
        awaitPlaying(SD[0]);
        assertEquals("00:01:30", ((TextView) a.findViewById(R.id.duration_tv)).getText().toString());

        idleFor(61);
        awaitPlaying(SD[1]);
        assertFalse(a.isFinishing());

        idleFor(31);
        assertTrue(a.isFinishing());
    }

    @Test
    public void keysSeekPauseChangeVolumeAndBackTwiceExitsRememberingThePlace() throws Exception {
        VideoPlayerActivity a = start(intent()).get();
        awaitPlaying(SD[0]);
        idleFor(10);

        press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // brings up the controller
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // one step of 10 s, sought on release
        int at = media.getCurrentPosition();
        assertTrue("at " + at, at >= 19000 && at <= 21000);
        press(a, KeyEvent.KEYCODE_MEDIA_REWIND); // back one step
        at = media.getCurrentPosition();
        assertTrue("at " + at, at >= 9000 && at <= 11000);

        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(decoder.isReallyPlaying());
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(decoder.isReallyPlaying());

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idleFor(5);
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        idleFor(1);
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());

        PlayHistoryRecord record = new PlayHistoryManager(a).getRecord(PAGE);
        assertEquals(0, record.getPart());
        assertEquals("sd", record.getFormat());
        assertTrue("part time " + record.getPartTime(), record.getPartTime() >= 14000 && record.getPartTime() <= 17000);
        assertEquals(record.getPartTime(), record.getPosition());
    }

    @Test
    public void formatSwitchRestartsAtTheSamePartAndTime() throws Exception {
        ActivityController<VideoPlayerActivity> c = start(intent().putExtra("part", 1).putExtra("prev_total_time", 60000));
        VideoPlayerActivity a = c.get();
        awaitPlaying(SD[1]);
        idleFor(12);

        press(a, KeyEvent.KEYCODE_MENU);
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("hd", next.getStringExtra("currentFormat"));
        assertEquals(1, next.getIntExtra("part", -1));
        assertEquals(60000, next.getIntExtra("prev_total_time", 0));
        int partTime = next.getIntExtra("current_part_time", 0);
        assertTrue("part time " + partTime, partTime >= 11000 && partTime <= 13000);

        c.newIntent(next);
        awaitPlaying(MEDIA + "101_hd_2.wav");
        int at = media.getCurrentPosition();
        assertTrue(partTime + " -> " + at, at >= partTime && at < partTime + 1000);
    }

    @Test
    public void backFromHomeReplaysThePartThatWasPlaying() throws Exception {
        ActivityController<VideoPlayerActivity> c = start(intent());
        awaitPlaying(SD[0]);
        SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.mSurfaceView);
        c.pause().stop();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder());
        }
        c.restart().start().resume();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        awaitPlaying(SD[0]);
        c.pause();
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void netSpeedIsShownInBytesPerSecond() {
        assertEquals("100 B/s", VideoPlayerActivity.formatSpeed(100));
        assertEquals("2.0 KB/s", VideoPlayerActivity.formatSpeed(2048));
        assertEquals("150 KB/s", VideoPlayerActivity.formatSpeed(150 * 1024));
        assertEquals("3.0 MB/s", VideoPlayerActivity.formatSpeed(3 << 20));
    }
}
