/*
 * Wraps the platform MediaPlayer so that each playback action is mirrored to the CDE helper.
 * setDataSource remembers the plain stream URL, registers the shared ListenerHub for every player
 * callback and plays the helper's rewritten URL. pause, resume, stop and reset then build helper
 * URLs from that remembered URL. Listener setters are routed to the hub, so several listeners can
 * receive each event. shift2 and replay move playback to a timeshift offset, either by pausing and
 * resuming or by rebuilding the data source.
 */
package com.letv.cde;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.letv.pp.func.CdeHelper;
import com.altetro.common.trace.TraceRecord;
import com.altetro.alibs.log.AppLog;

import java.io.IOException;

public class CDEPlayer extends MediaPlayer {

    private static final String TAG = CDEPlayer.class.getSimpleName();
    
    /**
     * The stream URL without a timeshift, kept after reset. Pause, resume and stop all rebuild their
     * CDE URLs from it.
     */
    String mCurSteam;
    
    /**
     * The hub is a process-wide singleton, so every CDEPlayer instance feeds the same listener
     * lists.
     */
    ListenerHub mHub = ListenerHub.getInstance();
    
    CdeHelper mCdeHelper = CdeHelper.getInstance();
    
    @Override
    public void pause() throws IllegalStateException {
        AppLog.info(TAG, "pause()");
        // The local player is paused first and the helper is told afterwards. Nothing is sent to
        // the helper before a data source has been set.
        super.pause();
        if(mCurSteam != null) {
            String streamUrl = mCdeHelper.getPauseUrl(CDEUtil.addLinkShellParams(mCurSteam));
            mCdeHelper.pausePlay(streamUrl);
        }
    }

    public void resume(int timeshift) {
        AppLog.info(TAG, "resume(" + timeshift + ")");
        if (mCurSteam != null) {
            // For timeshift 30 the helper receives the stored URL plus "&timeshift=30", followed
            // by the link-shell parameters.
            String playUrl = mCurSteam + String.format("&timeshift=%d", timeshift);
            String streamUrl = mCdeHelper.getResumeUrl(CDEUtil.addLinkShellParams(playUrl));
            mCdeHelper.resumePlay(streamUrl);
        }
        super.start();
    }
    
    public void setDataSource(Context context, String urlstring) throws IOException {
        AppLog.info(TAG, "setDataSource(" + context + ", " + urlstring + ")");
        mCurSteam = urlstring;
        // The hub is registered on the superclass directly, because this class's own setters only
        // add to the hub's lists.
        super.setOnPreparedListener(mHub);
        super.setOnInfoListener(mHub);
        super.setOnBufferingUpdateListener(mHub);
        super.setOnCompletionListener(mHub);
        super.setOnErrorListener(mHub);
        super.setOnVideoSizeChangedListener(mHub);
        // The player never sees urlstring itself, only the helper's play URL built from it with
        // the link-shell parameters added.
        super.setDataSource(context, Uri.parse(mCdeHelper.getPlayUrl(CDEUtil.addLinkShellParams(urlstring))));
    }

    @Override
    public void stop() throws IllegalStateException {
        AppLog.info(TAG, "stop()");
        super.stop();
        if (mCurSteam != null) {
            String streamUrl = mCdeHelper.getStopUrl(CDEUtil.addLinkShellParams(mCurSteam));
            mCdeHelper.stopPlay(streamUrl);
        }
    }

    @Override
    public void reset() {
        // Reset also sends a stop to the helper, using the same stop URL as stop().
        super.reset();
        if (mCurSteam != null) {
            String streamUrl = mCdeHelper.getStopUrl(CDEUtil.addLinkShellParams(mCurSteam));
            mCdeHelper.stopPlay(streamUrl);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mHub.setOnPreparedListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mHub.setOnInfoListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mHub.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mHub.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mHub.setOnErrorListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mHub.setOnVideoSizeChangedListener(listener);
    }

    /**
     * Moves a stream to a new timeshift without reloading. The helper gets a pause URL and then a
     * resume URL carrying the offset, and the local player is paused and restarted.
     */
    public void shift2(int timeshift) {
        pause();
        resume(timeshift);
    }

    protected void replay(Context context, String urlstring, final long timeShift) throws IOException {
        TraceRecord record = new TraceRecord("shift1(" + context + ", " + urlstring + ", " + timeShift +")");
        AppLog.debug(TAG, record.begin());
        reset();
        // setDataSource stores the URL that includes the timeshift, so it is overwritten with the
        // plain URL on the next line. Later pause, resume and stop URLs therefore carry no stale
        // offset.
        setDataSource(context, urlstring + String.format("&timeshift=%d", timeShift));
        mCurSteam = urlstring;
        // Preparation is asynchronous, and the hub's onPrepared listeners learn when playback can
        // start.
        prepareAsync();
        AppLog.debug(TAG, record.end());
    }
}
