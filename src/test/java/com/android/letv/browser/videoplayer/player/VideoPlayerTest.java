package com.android.letv.browser.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The MediaPlayer wrapper's events, driven through Robolectric's MediaPlayer shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerTest {

    static final String PART = "http://vpsea.flvcd.com/media/201_sd_1.wav";

    @Test
    public void preparedStartsPlaybackReportsBufferingAndEndsAtTheEnd() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(45000, 0);
        info.scheduleInfoAtOffset(2000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.scheduleInfoAtOffset(2000, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PART), info);

        final List<String> events = new ArrayList<>();
        final VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), null);
        player.setCallback(new Recorder(events) {
            @Override
            public void onPrepared() {
                events.add("prepared " + player.isPrepared());
            }
        });
        player.startPlayback(PART);
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("prepared true", events.get(0));
        assertTrue(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(50));
        assertTrue(events.toString(), events.contains("buffering start"));
        assertTrue(events.toString(), events.contains("buffering end"));
        assertEquals("completion", events.get(events.size() - 1));
        assertTrue(events.toString(), events.contains("progress 1000"));
    }

    static class Recorder implements VideoPlayer.PlayerCallback {
        final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        public void onProgress(int ms) { events.add("progress " + ms); }
        public void onPrepared() { events.add("prepared"); }
        public void onBufferingUpdate(int percent) { }
        public void onCompletion() { events.add("completion"); }
        public void onError() { events.add("error"); }
        public void onBufferingStart() { events.add("buffering start"); }
        public void onBufferingEnd() { events.add("buffering end"); }
        public void onSeekComplete() { events.add("seek complete"); }
    }
}
