package com.renmetor.launcher.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's video view: a stream starts when prepared and reports its position each second;
 * when the surface goes and comes back, the stream opens again and resumes at the position the
 * caller kept. Streams run through Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class QspVideoViewTest {

    private static final String URL = "http://media.example/live.ts";

    static class RecordingListener implements QspVideoView.VideoPlayerListener {
        final List<String> events = new ArrayList<>();

        public void onPrepared() { events.add("prepared"); }
        public void onProgressChanged(int position) { events.add("progress " + position); }
        public void onError(int what, int extra) { events.add("error " + what); }
        public void onCompletion() { events.add("completion"); }
        public void onBufferingUpdate(int percent) { }
        public void onBufferingStart() { events.add("buffering"); }
        public void onBufferingEnd() { events.add("buffered"); }
        public void onSeekComplete() { events.add("seeked"); }
    }

    @Test
    public void streamPlaysAndResumesWhereTheCallerKeptItWhenTheSurfaceReturns() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        QspVideoView view = new QspVideoView(RuntimeEnvironment.getApplication());
        RecordingListener listener = new RecordingListener();
        view.setVideoPlayerListener(listener);

        view.openVideo(URL);
        ShadowLooper.idleMainLooper();
        assertEquals("[prepared, progress 0]", listener.events.toString());
        assertEquals(VideoPlayer.STATE_STARTED, view.getCurrentStatus());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("progress 1000", listener.events.get(2));

        // The surface goes: the player is released.
        view.surfaceDestroyed(view.getHolder());
        assertEquals(-1, view.getCurrentStatus());

        // It comes back: the same stream opens again, seeks to the kept position and plays on.
        listener.events.clear();
        view.currentPosition = 30000;
        view.surfaceCreated(view.getHolder());
        ShadowLooper.idleMainLooper();
        assertEquals("[seeked, progress 30000]", listener.events.toString());
        assertTrue(view.getCurrentPosition() >= 30000);
        assertEquals(60000, view.getDuration());
    }
}
