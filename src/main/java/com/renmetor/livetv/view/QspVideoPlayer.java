/*
 * Plays one stream at a time in a SurfaceView with an Android MediaPlayer and reports playback
 * events to registered PlayerListener objects. play() stores the arguments, releases any previous
 * player and posts command 2 to a background HandlerThread, where handleMessage() resolves the
 * stream url through cdeManager unless the arguments ask for the uri as given. The resolved url
 * goes into streamUri and an open request is posted to PlayerHandler; openVideo() starts an
 * asynchronous prepare only once both streamUri and the surface holder exist, so whichever of that
 * request and surfaceCreated comes last opens the video. MediaPlayer callbacks move playState
 * forward, forward buffering, bandwidth and first-frame events, and send errors back through
 * PlayerHandler, which restarts once per play() call before reporting the error and stopping.
 * stop() releases the player and clears the arguments, and when its StopArgs ask for it also runs
 * cdeManager.stopPlay() on an AsyncTask.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.common.util.handler.CommandHandler;
import com.renmetor.common.cde.CdeUtils;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.DeviceUtils;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.renmetor.livetv.porting.PlayerFactory;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.data.StreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class QspVideoPlayer extends SurfaceView implements Handler.Callback {
    private static final String TAG = QspVideoPlayer.class.getSimpleName();
    /**
     * Posted 500 ms after an error callback; PlayerHandler turns it into a self restart or a
     * reported failure.
     */
    private final int QSP_ERROR = 1;
    /**
     * QSP_RESTART_SELF shares the value 2 with the url command, but the two go to different
     * handlers, so removeMessages on one never touches the other.
     */
    private final int QSP_RESTART_SELF = 2;
    private final int QSP_RESTART_M3U8 = 3;
    /**
     * Posted 15000 ms after prepare when watermarkEnabled is set; its handler only logs.
     */
    private final int QSP_MONITOR_BUFFERING = 10;
    /**
     * 512 << 10 is 524288, and MAX_BUFFER_SIZE is three times that, 1572864.
     */
    private int MIN_BUFFER_SIZE = 512 << 10;
    private int MAX_BUFFER_SIZE = MIN_BUFFER_SIZE * 3;
    /**
     * Self restarts done since the last play(); the QSP_ERROR case compares it with
     * MAX_RESTART_COUNT.
     */
    private int restartCount = 0;
    private static final int MAX_RESTART_COUNT = 1;
    /**
     * Counts video size callbacks for the log; stopInternal() sets it back to 0.
     */
    private int sizeChangeCount = 0;
    private CDEManager cdeManager;

    /**
     * The playState value set on prepare; infoListener drops buffering and bandwidth events while
     * playState is below it.
     */
    private final int prepareState = 2;
    private List<PlayerListener> listeners;
    private Context context;

    /**
     * Values the code sets: 0 on construction and after stopInternal(), 1 after prepareAsync(), 2
     * then 3 around start() in onPrepared, 5 on completion, -1 on error. isPlayable() treats only
     * 2, 3 and 5 with a live player as playable.
     */
    private int playState = 0;

    /**
     * Written on the caller's thread and read on the event thread; the writes in play() and stop()
     * and the check in command 2 all lock on this view.
     */
    private PlaybackModels.PlayArgs playArgs;
    /**
     * Set by stop() and cleared by play(); stopInternal() reads it to decide whether to start the
     * proxy release task.
     */
    private PlaybackModels.StopArgs stopArgs;

    private MediaPlayerInterface mediaPlayerInterface;
    /**
     * The resolved url for the current arguments; null means command 2 still has to resolve one.
     */
    private Uri streamUri;

    private int deviceOption;
    private boolean adjustMeasure;
    private boolean enableBuffering;
    private boolean watermarkEnabled;
    private boolean notifyFirstFrame;
    private boolean renderDirect;
    private boolean enableLogging;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openVideo() waits for it.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Created by openVideo() and released and nulled by releasePlayer(), so each open replaces the
     * one before it.
     */
    private MediaPlayer   mediaPlayer;

    /**
     * commandHandler runs on eventThread and delivers command 2 to handleMessage(); eventHandler
     * runs openVideo() and the error and restart steps on the looper of the thread that builds the
     * view.
     */
    private CommandHandler commandHandler;
    private HandlerThread  eventThread;
    private PlayerHandler  eventHandler;

    public QspVideoPlayer(final Context context) {
        super(context);
        initialize(context);
    }

    public QspVideoPlayer(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public QspVideoPlayer(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initialize(context);
    }

    private void initialize(final Context context) {
        this.context = context;

        this.playState = 0;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // The surface callbacks supply surfaceHolder and call openVideo() when the surface
        // appears.
        getHolder().addCallback(surfaceCallback);
        // Handler's no-argument constructor binds to the calling thread's looper, so the view must
        // be built on a thread that has one.
        eventHandler = new PlayerHandler(this);
        mediaPlayerInterface = PlayerFactory.getInstance().getPlayerInterface();

        listeners = new ArrayList<PlayerListener>();

        // These flags are read from DeviceUtils only here, so a later change to the device
        // settings is not seen by an existing view.
        adjustMeasure = DeviceUtils.isMeasureAdjustNeeded(context);
        deviceOption  = DeviceUtils.getDeviceOption(context);
        enableBuffering  = DeviceUtils.isBufferingEnabled(context);
        watermarkEnabled = DeviceUtils.isWatermarkEnabled(context);
        notifyFirstFrame = DeviceUtils.isFirstFrameNotifyEnabled(context);
        renderDirect     = DeviceUtils.isRenderDirect(context);
        enableLogging    = DeviceUtils.isLoggingEnabled(context);

        // getPlayUrl is called only from this thread's handler, off the thread that calls play().
        eventThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        eventThread.start();
        commandHandler = new CommandHandler(eventThread.getLooper(), this);

        cdeManager = CDEManager.getInstance(this.context);
    }

    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case 2: // resolve the play url on the event thread, then open the video
                // The url is resolved only while streamUri is null. play() and stop() clear it,
                // but a self restart through playInternal() keeps it, so a restart reopens the
                // same resolved url without asking cdeManager again.
                // play() and stop() change playArgs on the main thread meanwhile, so it is read once,
                // and a url resolved for arguments no longer current is dropped.
                final PlaybackModels.PlayArgs args = playArgs;
                if (streamUri == null && args != null) {
                    final Uri uri;
                    // Three cases: directUri plays args.uri as given; a negative timeshiftOffset
                    // is appended before getPlayUrl; otherwise the uri goes to getPlayUrl
                    // unchanged, each lookup with args.streamKey.
                    if (args.directUri)
                        uri = args.uri;
                    else if (args.timeshiftOffset < 0) {
                        // Example: a uri ending in ?id=5 with offset -300 becomes
                        // ...?id=5&timeshift=-300 before it goes to getPlayUrl; a zero or positive
                        // offset adds nothing.
                        String url = args.uri.toString() + "&timeshift=" + args.timeshiftOffset;
                        uri = Uri.parse(cdeManager.getPlayUrl(url, args.streamKey));
                    }
                    else
                        uri = Uri.parse(cdeManager.getPlayUrl(args.uri.toString(), args.streamKey));
                    synchronized (this) {
                        // Leaving the switch here skips the open request below, so a url resolved
                        // for replaced arguments opens nothing.
                        if (playArgs != args)
                            break;
                        streamUri = uri;
                    }

                    calculateBufferSize();
                }
                // Any pending open request is replaced, so back-to-back commands queue at most
                // one; it runs openVideo() on eventHandler's thread, also after a self restart
                // that skipped the lookup.
                eventHandler.removeMessages(QSP_RESTART_M3U8);
                eventHandler.sendEmptyMessage(QSP_RESTART_M3U8);
                break;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves its window only with its screen, so the url lookup thread ends here.
        eventThread.quit();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (adjustMeasure) {
            // Reports one pixel less than the spec size on each side, whatever the spec mode; a
            // 1920 by 1080 spec measures 1919 by 1079.
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec) - 1, View.MeasureSpec.getSize(heightSpec) - 1);
        }
    }

    /** mount a event listener to this player */
    public void addListener(final PlayerListener player) {
        // A listener added twice is kept once.
        if (!listeners.contains(player))
            listeners.add(player);
    }

    /** un-mount a disassociated event listener from this object */
    public void removeListener(final PlayerListener player) {
        listeners.remove(player);
    }

    /** apply Aspect-ratio & other display effect defined in settings */
    public void applyDisplayMode() {
        // Passes the current player, which is null before openVideo() or after release, with this
        // view and context to the porting layer. It is called on info 1000 and on nonzero video
        // size changes.
        final MediaPlayerInterface.PlayerHolder holder = new MediaPlayerInterface.PlayerHolder();
        holder.context = context;
        holder.mediaPlayer = mediaPlayer;
        holder.surfaceView = this;

        final String key = "pref_key_display_mode";
        mediaPlayerInterface.applyDisplayMode(holder, key);
    }

    /**
     * Is the player playing something?
     * @return true if the player have loaded the media and is playing, no matter which position.
     * @retval false if the playable object is not playable.
     */
    public boolean isPlaying() {
        // The && keeps mediaPlayer.isPlaying() from being called on a released, preparing or
        // failed player.
        return isPlayable() && mediaPlayer.isPlaying();
    }

    private boolean isPlayable() {
        return mediaPlayer != null &&
               playState != -1 &&
                playState != 0 &&
                playState != 1;
    }

    /**
     * load and start the player according to the playback arguments(movie url, m3u8 url, etc...).
     */
    public void play(final PlaybackModels.PlayArgs args) {
        AppLog.d(TAG, "play(playArgs)");
        // Locked together with command 2's check, so a lookup already running for older arguments
        // drops its url instead of storing it.
        synchronized (this) {
            this.playArgs = args;
            this.streamUri = null;
        }
        // With stopArgs cleared, restarts and surface loss during this play never start the proxy
        // release task.
        this.stopArgs = null;
        // Gives each play() its own allowance of MAX_RESTART_COUNT self restarts.
        this.restartCount = 0;
        playInternal();
    }

    private void playInternal() {
        AppLog.d(TAG, "play_l()");
        this.setVisibility(View.VISIBLE);

        // Releases the current player and cancels pending open, error and restart events before
        // asking for a url, so nothing queued for the old play acts after the new request.
        stopInternal();
        // Removing first keeps at most one command 2 queued; one already running still finishes
        // and is checked against playArgs.
        commandHandler.removeMessages(2);
        commandHandler.sendEmptyMessage(2);
    }

    public void pause() {
        AppLog.d(TAG, "pause");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void start() {
        AppLog.d(TAG, "start");
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * stop the playback & release the underlying used resources.
     */
    public void stop(final PlaybackModels.StopArgs args) {
        AppLog.d(TAG, "stop in");
        // Stored before stopInternal() so its proxy check sees these arguments.
        this.stopArgs = args;
        stopInternal();
        // Cleared after stopInternal(), so a command 2 that still runs finds no playArgs, or drops
        // the url it resolved, and opens nothing.
        synchronized (this) {
            this.playArgs = null;
            this.streamUri = null;
        }
        AppLog.d(TAG, "stop out");
    }

    public void stopInternal() {
        AppLog.d(TAG, "stop_l()");
        // Clears every pending open, error, restart and monitor event. playArgs and streamUri are
        // kept, so a restart or a later surfaceCreated can reopen the same url.
        commandHandler.removeMessages(2);
        eventHandler.removeMessages(QSP_RESTART_M3U8);
        eventHandler.removeMessages(QSP_MONITOR_BUFFERING);
        eventHandler.removeMessages(QSP_ERROR);
        eventHandler.removeMessages(QSP_RESTART_SELF);

        releasePlayer();

        // Runs on each stopInternal() while the last stop() asked for the proxy with keepCache
        // false; StopArgs(true) does, since keepCache defaults to false.
        if(stopArgs != null && stopArgs.proxyEnabled == true && !stopArgs.keepCache) {
            AppLog.d(TAG, "stop download proxy ==== ");
            // AsyncTask runs cdeManager.stopPlay() on a background thread.
            new CdeReleaseTask().execute(new String[0]);
        }

        sizeChangeCount = 0;
        playState = 0;
    }

    private void calculateBufferSize() {
        AppLog.d(TAG, "calculateBufferSize()");
    }

    private void releasePlayer() {
        AppLog.d(TAG, "release()");
        if (mediaPlayer != null) {
            // The field is nulled so isPlayable(), pause() and start() see no player afterwards.
            // A player still preparing or in error cannot stop; it is only released.
            if (isPlayable())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openVideo() {
        AppLog.d(TAG, "openVideo()");
        // Reached both from the open request and from surfaceCreated; it returns here until both
        // the url and the surface exist, and the later of the two does the open.
        if (streamUri == null || surfaceHolder == null) {
            AppLog.d(TAG, "not ready for playback just yet, will try again later");
            return;
        }

        // here pause the MUSIC
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);

        try {
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        catch (Exception ex) {
            AppLog.d(TAG, "Oh shit, frameworks had trouble!", ex);
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnInfoListener(infoListener);
            // The display is set before setDataSource and prepareAsync, so the video renders on
            // this view's surface.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // Muting sets both channel volumes to 0 before the data source is set.
            if (playArgs != null && playArgs.mute == true) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }

            mediaPlayer.setDataSource(getContext(), streamUri, playArgs.headers);

            AppLog.i(TAG," setDataSource(" + streamUri.toString() + ")");
            // Returns at once; the result arrives later in preparedListener or errorListener.
            mediaPlayer.prepareAsync();

            Log.i(TAG, Long.toString(System.currentTimeMillis()) + "-prepareAsync()");
            // State 1 marks a prepare in flight; isPlayable() stays false until onPrepared.
            playState = 1;
        } catch (Exception ex) {
            AppLog.d(TAG, "openVideo exception", ex);
            // Any setup failure takes the same path as a player error, so it gets the same delayed
            // restart or report; mediaPlayer is null here if construction failed.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Looks up the view through a weak reference and does nothing if it is gone.
     */
    private class PlayerHandler extends Handler {

        private WeakReference<QspVideoPlayer> playerRef;

        public PlayerHandler(final QspVideoPlayer player)
        {
            playerRef = new WeakReference<QspVideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AppLog.v(TAG, "handleMessage(" + msg + ")");
            final QspVideoPlayer player = playerRef.get();
            if (player == null)
                return;

            switch (msg.what) {
                case QSP_ERROR:
                    // Self restart is taken while restartCount is below MAX_RESTART_COUNT, and
                    // each one adds one. play() sets it to 0; once the count is reached the error
                    // goes to listeners and playback stops.
                    if (player.restartCount < MAX_RESTART_COUNT) {
                        player.restartCount += 1;
                        // The error codes are carried into the restart message so onRestart
                        // reports them.
                        sendMessage(obtainMessage(QSP_RESTART_SELF, msg.arg1, msg.arg2));
                    } else {
                        AppLog.i(TAG, "player restart times reach the max: " + player.restartCount);
                        for (PlayerListener e : player.listeners)
                            e.onPlaybackError(player.mediaPlayer, msg.arg1, msg.arg2);
                        // stopInternal() keeps playArgs and streamUri, so after this only a new
                        // play() or a recreated surface opens again.
                        player.stopInternal();
                    }
                    break;

                case QSP_RESTART_SELF:
                    AppLog.w(TAG, "player-self restart times: " + player.restartCount);
                    for (PlayerListener e : player.listeners)
                        e.onRestart(player.mediaPlayer, msg.arg1, msg.arg2);
                    // The restart reuses playArgs and the stored streamUri, so command 2 skips the
                    // lookup and posts the open straight away.
                    player.playInternal();
                    break;

                case QSP_RESTART_M3U8:
                    openVideo();
                    break;

                case QSP_MONITOR_BUFFERING:
                    AppLog.d(TAG, "set buffer watermark again");
                    break;

                default:
                    break;
            }
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            AppLog.d(TAG, "onPrepared(" + mediaPlayer + ")");
            Log.d(CdeUtils.TAG, Long.toString(System.currentTimeMillis()) + "-onPrepared(" + mediaPlayer + ")");
            // playState passes through 2 and ends at 3 once start() returns.
            playState = prepareState;
            mediaPlayer.start();
            Log.d(CdeUtils.TAG, "mp.start()");
            playState = 3;
            if (watermarkEnabled)
            {
                // stopInternal() cancels this if playback stops within the 15000 ms.
                eventHandler.sendEmptyMessageDelayed(QSP_MONITOR_BUFFERING, 15000);
            }
            // Listeners get onFirstFrame with codes 0 and 0 on each prepare; with notifyFirstFrame
            // set they get it again when info 1000 arrives.
            for (final PlayerListener listen : listeners) {
                listen.onFirstFrame(mediaPlayer, 0, 0);
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            AppLog.d(TAG, "onCompletion(" + mediaPlayer + ")");
            AppLog.w(TAG, "onCompletion, live stream should nerver call the method");
            // State 5 still counts as playable, so releasePlayer() calls stop() before release().
            playState = 5;
            for (PlayerListener listen : listeners)
                listen.onCompleted(mediaPlayer);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayer mediaPlayer, final int framework_err, final int impl_err) {
            Log.e(TAG, "onError(" + mediaPlayer + ", " + framework_err + ", " + impl_err + ")");
            // -1 makes isPlayable() false, so releasePlayer() releases without calling stop().
            playState = -1;
            // Errors inside the 500 ms window collapse into one QSP_ERROR that keeps the first
            // error's codes; returning true marks the error handled, so MediaPlayer does not also
            // call the completion listener.
            if (!eventHandler.hasMessages(QSP_ERROR)) {
                Message msg = eventHandler.obtainMessage(QSP_ERROR, framework_err, impl_err, mediaPlayer);
                eventHandler.sendMessageDelayed(msg, 500);
            }

            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
            AppLog.d(TAG, "onBufferingUpdate(" + mediaPlayer + ", " + percent + ")");
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
            Log.i(TAG, Long.toString(System.currentTimeMillis()) + "-onInfo(" + mediaPlayer + ", " + what + ", " + extra);

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case 704: // bandwidth info
                    // Below 2 means 0, 1 or -1, so these three events are dropped before
                    // onPrepared and after an error, and the early return skips the display and
                    // listener steps.
                    if (playState < prepareState) {
                        // ignore those events before onPrepared()
                        AppLog.d(TAG, "unprepared, ignore!");
                        return false;
                    }
            }

            // 1000: first frame decoded
            if (what == 1000)
                applyDisplayMode();

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    for (PlayerListener listen : listeners)
                        listen.onBufferingStart(mediaPlayer, what, extra);
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    for (PlayerListener listen : listeners)
                        listen.onBufferingEnd(mediaPlayer, what, extra);
                    break;

                case 704:
                    for (PlayerListener listen : listeners)
                        listen.onBandwidthChanged(mediaPlayer, extra);
                    break;

                case 1000:
                    AppLog.d(CdeUtils.TAG, "E_EVENT_DECODE_FIRST_FRAME_DONE");
                    if(notifyFirstFrame) {
                        for (PlayerListener listen : listeners) {
                            listen.onFirstFrame(mediaPlayer, what, extra);
                        }
                    }
                    break;
            }

            return false;
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int width, final int height) {
            AppLog.d(TAG, "onVideoSizeChanged(" + width + ", " + height + ")");
            sizeChangeCount += 1;
            AppLog.v(TAG, "receive times: " + sizeChangeCount);

            // Zero sizes are skipped, as are muted streams, renderDirect devices and callbacks
            // after stop() cleared playArgs.
            if (!renderDirect && width != 0 && height != 0 && playArgs != null && !playArgs.mute)
                applyDisplayMode();
        }
    };

    public static class PlaybackModels {
        /**
         * Read when the url is resolved and the player is set up: uri, streamKey and
         * timeshiftOffset shape the lookup, headers and mute shape the player.
         */
        public static class PlayArgs {
            public Uri uri;
            public boolean mute;
            public Map<String, String> headers;
            public boolean directUri = false;
            public String rate;
            public long timeshiftOffset = 0;
            /**
             * Passed to getPlayUrl as given when the caller sets no key.
             */
            public String streamKey = "-";

            PlayArgs() {
            }

            /**
             * A null data leaves uri null; data.tv is trimmed before parsing.
             */
            PlayArgs(final StreamData data, final boolean direct) {
                if (data != null) {
                    uri = Uri.parse(data.tv.trim());
                    rate = data.rate;
                }
                // directUri is the inverse of direct: PlayArgs(data, true) leaves directUri false,
                // so the uri goes through cdeManager, while PlayArgs(data, false) plays the uri as
                // given.
                directUri = !direct ? true : false;
            }
        }

        /**
         * Read by stopInternal() to decide on the proxy release; the one-argument constructor
         * leaves keepCache false.
         */
        public static class StopArgs {
            public boolean proxyEnabled;
            public boolean keepCache = false;

            public StopArgs(final boolean proxyEnabled) {
                this.proxyEnabled = proxyEnabled;
            }

            public StopArgs(final boolean proxyEnabled, final boolean keepCache) {
                this.proxyEnabled = proxyEnabled;
                this.keepCache = keepCache;
            }
        }

    }

    /**
     * onFirstFrame can come twice per open; onRestart comes before the replay begins, and
     * onPlaybackError just before playback stops.
     */
    public interface PlayerListener {
        public void onBufferingStart(final MediaPlayer mediaPlayer, final int code, final int extra);
        public void onBufferingEnd(final MediaPlayer mediaPlayer, final int code, final int extra);
        public void onBandwidthChanged(final MediaPlayer mediaPlayer, final int bw);
        public void onFirstFrame(final MediaPlayer mediaPlayer, final int code, final int extra);
        public void onCompleted(final MediaPlayer mediaPlayer);
        public void onPlaybackError(final MediaPlayer mediaPlayer, final int framework_err, final int impl_err);
        public void onRestart(final MediaPlayer mediaPlayer, final int framework_err, final int impl_err);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(final SurfaceHolder sh, final int format_code, final int width, final int height) {
            // An unlisted format code prints as null.
            AppLog.d(TAG, "surfaceChanged(" + sh + ", " + PIXEL_FORMAT_NAMES.get(format_code) + ", " + width + ", " + height + ")");
        }

        @Override
        public void surfaceCreated(final SurfaceHolder sh) {
            AppLog.d(TAG, "surfaceCreated(" + sh + ")");
            // A new surface can reopen the last url, since stopInternal() leaves streamUri in
            // place.
            surfaceHolder = sh;
            openVideo();
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            AppLog.d(TAG, "surfaceCreated(" + holder + ")");
            // Once nulled, any open request waits for the next surfaceCreated.
            surfaceHolder = null;
            stopInternal();
        }
    };

    /**
     * Maps PixelFormat codes to names, used only by the surfaceChanged log.
     */
    static Map<Integer, String> PIXEL_FORMAT_NAMES = new HashMap<Integer, String>();

    static {
        PIXEL_FORMAT_NAMES.put(PixelFormat.UNKNOWN, "UNKNOWN");
        PIXEL_FORMAT_NAMES.put(PixelFormat.TRANSLUCENT, "TRANSLUCENT");
        PIXEL_FORMAT_NAMES.put(PixelFormat.TRANSPARENT, "TRANSPARENT");
        PIXEL_FORMAT_NAMES.put(PixelFormat.OPAQUE, "OPAQUE");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGBA_8888, "RGBA_8888");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGBX_8888, "RGBX_8888");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGB_888, "RGB_888");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGB_565, "RGB_565");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGBA_5551, "RGBA_5551");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGBA_4444, "RGBA_4444");
        PIXEL_FORMAT_NAMES.put(PixelFormat.A_8, "A_8");
        PIXEL_FORMAT_NAMES.put(PixelFormat.L_8, "L_8");
        PIXEL_FORMAT_NAMES.put(PixelFormat.LA_88, "LA_88");
        PIXEL_FORMAT_NAMES.put(PixelFormat.RGB_332, "RGB_332");
        PIXEL_FORMAT_NAMES.put(PixelFormat.YCbCr_422_SP, "YCbCr_422_SP");
        PIXEL_FORMAT_NAMES.put(PixelFormat.YCbCr_420_SP, "YCbCr_420_SP");
        PIXEL_FORMAT_NAMES.put(PixelFormat.YCbCr_422_I, "YCbCr_422_I");
        PIXEL_FORMAT_NAMES.put(PixelFormat.JPEG, "JPEG");
    }


    /**
     * Moves cdeManager.stopPlay() off the thread that stops playback.
     */
    class CdeReleaseTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute() is given a String array, so the cast holds.
            return  releaseCdeManager((String[]) params);
        }

        protected Void releaseCdeManager(String... v) {
            QspVideoPlayer.this.cdeManager.stopPlay();
            return null;
        }
    }
}
