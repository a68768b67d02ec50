/*
 * Wraps two player views, the built-in QspVideoPlayer and a Baidu BVideoView, plus a prompt
 * overlay and a water-mark view, and routes every call to whichever player AppConfig.playerType
 * selects at that moment. play builds the arguments, waits for the CDE service if it is not ready,
 * and then calls dispatchPlay, which may rewrite the global player type. stop, start, clearVideo
 * and setVideoPlayerVisibilisy read that global again, so they act on whichever player the latest
 * dispatch chose. playWithMode lets a caller force one player while reusing the arguments of the
 * last play.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.ifacetv.browser.R;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.launcher.config.AppConfig;
import com.renmetor.launcher.cde.CDEManager;
import com.letv.cde.OnServiceConnectionListenerHub;
import com.renmetor.livetv.view.PromptView.PromptType;
import com.renmetor.livetv.view.QspVideoPlayer.PlaybackModels;
import com.renmetor.livetv.view.QspVideoPlayer.PlaybackModels.PlayArgs;
import com.renmetor.livetv.view.QspVideoPlayer.PlayerListener;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.StreamData;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the built-in video player and the Baidu player view and chooses between them from the
 * global AppConfig.playerType. Modes 1 and 3 select the Baidu player; every other value selects
 * the built-in player.
 */
public class TVPlayerController extends FrameLayout {
    private BVideoView baiduView;
    /**
     * Created in init only for modes 1 and 3. addBaiduListener and playWithMode(3) create it later
     * if it is still null.
     */
    private BaiduPlayer baiduPlayer;
    private CDEManager cdeManager;
    private Context context;
    private DesktopStatistics mediaController;
    private boolean pip = false;
    private PromptView promptView;
    /**
     * Last arguments given to play; dispatchPlay and playWithMode both read them.
     */
    private PlayArgs playArgs;
    private LiveTvView liveTvView;
    private ProgramWaterView waterView;
    private QspVideoPlayer videoPlayer;

    public TVPlayerController(Context context) {
        super(context);
        init(context);
    }

    public TVPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        AppLog.log("TVPlayerController", "init");
        this.context = context;
        setFocusable(false);
        setFocusableInTouchMode(false);
        LayoutInflater.from(context).inflate(R.layout.ifacetv_play_view, this);
        this.promptView = (PromptView) findViewById(R.id.prompt);
        this.waterView = (ProgramWaterView) findViewById(R.id.water_container);
        this.videoPlayer = (QspVideoPlayer) findViewById(R.id.video_player);
        this.baiduView = (BVideoView) findViewById(R.id.baidu_view);
        // In other modes the Baidu player stays null, so the Baidu branches below depend on a
        // later lazy creation or on the mode at init.
        if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            this.baiduPlayer = new BaiduPlayer(this.context, this.baiduView);
        }
        this.cdeManager = CDEManager.getInstance(context);
    }

    /**
     * The listener argument is ignored; the call only releases the water view.
     */
    public void onPlayerEvent(PlayerListener listener) {
        this.waterView.release();
    }

    public void setLiveTvView(LiveTvView v) {
        this.liveTvView = v;
    }

    public void addPlayerListener(PlayerListener listener) {
        this.videoPlayer.addListener(listener);
    }

    /**
     * Creates the Baidu player on demand and hands it the listener through its play overload.
     */
    public void addBaiduListener(BaiduPlayer.PlayerListener listener) {
        if (this.baiduPlayer == null) {
            this.baiduPlayer = new BaiduPlayer(this.context, this.baiduView);
        }
        this.baiduPlayer.play(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        this.videoPlayer.removeListener(listener);
    }

    /**
     * Does nothing when no Baidu player exists.
     */
    public void removeBaiduListener(BaiduPlayer.PlayerListener listener) {
        if (this.baiduPlayer != null) {
            this.baiduPlayer.removeListener(listener);
        }
    }

    /**
     * The arguments are kept so playWithMode can replay them later. The stream is muted whenever
     * this controller is in picture-in-picture mode, and it is opened with the HLS stream-type
     * header.
     */
    public void play(final PlayArgs playArgs) {
        Log.i("TVPlayerController", Long.toString(System.currentTimeMillis()) + "-play() - uri:" + playArgs.uri + " pip: " + this.pip + ";BaiduPlayerConfigure.useBaiduPlayer=" + AppConfig.playerType);
        this.playArgs = playArgs;
        // Changes the caller's object: its mute flag and headers are overwritten.
        this.playArgs.mute = this.pip;
        // A new map replaces any headers already on the arguments, so only the stream-type entry
        // is sent.
        final Map<String, String> cdeHeads = new HashMap<String, String>();
        cdeHeads.put("stream-type", "HLS");
        this.playArgs.headers = cdeHeads;
        // Wait for the CDE service before starting playback
        if (this.cdeManager.isCdeReady()) {
            dispatchPlay();
        } else {
            // dispatchPlay reads this.playArgs when it runs, so if play is called again before the
            // service connects, the newer arguments are the ones played. A disconnect is ignored.
            OnServiceConnectionListenerHub.getInstance().subscribe(new OnServiceConnectionListener() {
                @Override
                public void onServiceConnected() {
                    Log.d("TVPlayerController", "onServiceConnected()");
                    TVPlayerController.this.dispatchPlay();
                }

                @Override
                public void onServiceDisconnected(int errorCode) {
                }
            });
        }
    }

    /**
     * In the MediaPlayer modes (not 1 or 3) the global mode follows directUri: 2 for a direct URI,
     * 0 otherwise. The Baidu modes are kept, so their branch below is taken. stop, start,
     * playWithMode and setVideoPlayerVisibilisy all follow the value.
     */
    private void dispatchPlay() {
        if (AppConfig.playerType != 1 && AppConfig.playerType != 3) {
            // Example: with playerType 0 and directUri true the global becomes 2, and the built-in
            // player is shown and played.
            AppConfig.playerType = this.playArgs.directUri ? 2 : 0;
        }
        if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            // 8 is View.GONE, so the hidden player takes no space in the layout.
            this.videoPlayer.setVisibility(8);
            this.baiduView.setVisibility(View.VISIBLE);
            this.baiduPlayer.play(this.playArgs);
        } else {
            this.videoPlayer.setVisibility(View.VISIBLE);
            this.videoPlayer.play(this.playArgs);
        }
        AppLog.log("TVPlayerController", "play mVideoPlayer.v=" + this.videoPlayer.getVisibility() + ";mBaiduPlayer.v=" + this.baiduView.getVisibility());
    }

    /**
     * Only the built-in player is paused, and only while it is playing.
     */
    public void pause() {
        if (this.videoPlayer != null && this.videoPlayer.isPlaying()) {
            this.videoPlayer.pause();
        }
    }

    /**
     * Calls start on the built-in player whatever the mode, with no check of its state.
     */
    public void resume() {
        if (this.videoPlayer != null) {
            this.videoPlayer.start();
        }
    }

    public void stop(PlaybackModels.StopArgs args) {
        AppLog.log("TVPlayerController", "stop() - pip: " + this.pip);
        hidePrompt();
        if (this.mediaController != null && this.videoPlayer.isPlaying()) {
            this.mediaController.pause();
        }
        // In the Baidu modes both players are stopped and both views are hidden; Baidu's stop runs
        // even when it is not playing.
        if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            AppLog.log("TVPlayerController", " stop()");
            this.videoPlayer.stop(args);
            this.videoPlayer.setVisibility(8);
            this.baiduPlayer.stop();
            this.baiduView.setVisibility(8);
        } else {
            this.baiduView.setVisibility(8);
            // In the other modes Baidu is stopped only if it exists and is playing.
            if (this.baiduPlayer != null && this.baiduPlayer.isPlaying()) {
                this.baiduPlayer.stop();
            }
            this.videoPlayer.stop(args);
            this.videoPlayer.setVisibility(8);
        }
    }

    /**
     * True if either player reports playing, so a leftover Baidu session also counts.
     */
    public boolean isPlaying() {
        return (this.baiduPlayer != null && this.baiduPlayer.isPlaying()) || (this.videoPlayer != null && this.videoPlayer.isPlaying());
    }

    /**
     * Requires a Baidu player to exist; it is null unless mode 1 or 3 was set at init or one of
     * the lazy creations ran.
     */
    public BaiduPlayer.PLAYER_STATUS getBaiduPlayerStatus() {
        return this.baiduPlayer.getPlayerStatus();
    }

    /**
     * Applies the active player's display mode; it does not begin playback.
     */
    public void start() {
        if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            this.baiduPlayer.applyDisplayMode();
        } else {
            this.videoPlayer.applyDisplayMode();
        }
    }

    public void showPrompt(PromptType type, int messageId) {
        this.promptView.show(type, messageId);
    }

    public void hidePrompt() {
        this.promptView.hide();
    }

    public void showWaterView() {
        this.waterView.updateWater();
    }

    public void hideWaterView() {
        this.waterView.resetLogos();
    }

    /**
     * Requires an earlier play(), because it reuses playArgs. Mode 3 forces the Baidu player and
     * mode 2 forces the built-in one. Any other non-negative mode does nothing. A negative mode
     * falls back to AppConfig.playerType. An empty uri keeps the previous one.
     */
    public void playWithMode(int mode, String uri) {
        AppLog.log("TVPlayerController", "playOnCompletion useBaiduPlayer= " + AppConfig.playerType + ";mode=" + mode + ";mPlayArgs.utp=" + this.playArgs.directUri);
        // Built from the directUri of the previous arguments, before the uri below is replaced.
        PlaybackModels.StopArgs stopArgs = new PlaybackModels.StopArgs(true, this.playArgs.directUri);
        if (!TextUtils.isEmpty(uri)) {
            this.playArgs.uri = Uri.parse(uri);
        }
        // A forced mode does not change AppConfig.playerType, so later stop, start and clearVideo
        // still follow the global value and not the player chosen here.
        if (mode >= 0) {
            if (mode == 3) {
                if (this.baiduPlayer == null) {
                    this.baiduPlayer = new BaiduPlayer(this.context, this.baiduView);
                }
                this.videoPlayer.setVisibility(8);
                // The built-in player is stopped before Baidu starts, so only one player decodes.
                this.videoPlayer.stop(stopArgs);
                this.baiduView.setVisibility(View.VISIBLE);
                this.baiduPlayer.play(this.playArgs);
            } else if (mode == 2) {
                this.baiduView.setVisibility(8);
                // Unlike the negative-mode branch, Baidu is stopped here whether or not it is
                // playing.
                if (this.baiduPlayer != null) {
                    this.baiduPlayer.stop();
                }
                this.videoPlayer.setVisibility(View.VISIBLE);
                this.videoPlayer.play(this.playArgs);
            }
        } else if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            this.videoPlayer.setVisibility(8);
            this.videoPlayer.stop(stopArgs);
            this.baiduView.setVisibility(View.VISIBLE);
            this.baiduPlayer.play(this.playArgs);
        } else {
            this.baiduView.setVisibility(8);
            if (this.baiduPlayer != null && this.baiduPlayer.isPlaying()) {
                this.baiduPlayer.stop();
            }
            this.videoPlayer.setVisibility(View.VISIBLE);
            this.videoPlayer.play(this.playArgs);
        }
        AppLog.log("TVPlayerController", "playOnCompletion mVideoPlayer.v=" + this.videoPlayer.getVisibility() + ";mBaiduPlayer.v=" + this.baiduView.getVisibility());
    }

    /**
     * Blanks the picture before a switch: the visible player view is hidden and shown again, so
     * the old frame does not stay on screen while the next channel loads.
     */
    public void clearVideo() {
        View view = (AppConfig.playerType == 1 || AppConfig.playerType == 3) ? this.baiduView : this.videoPlayer;
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** After a failed play: stops both players and releases the stream proxy. */
    public void resetPlayer() {
        stop(new PlaybackModels.StopArgs(true));
    }

    /**
     * Only the active player's view changes; the other keeps its visibility.
     */
    public void setVideoPlayerVisibilisy(int visibility) {
        if (AppConfig.playerType == 1 || AppConfig.playerType == 3) {
            this.baiduView.setVisibility(visibility);
        } else {
            this.videoPlayer.setVisibility(visibility);
        }
    }

    /**
     * The value is passed straight to the prompt as a loading percentage.
     */
    public void setPromptProgress(int progress) {
        this.promptView.updateLoadingPercent(progress);
    }

    /**
     * Looks up the stream by code, marks the arguments with the channel's CDE flag and uses the
     * channel's ename as the stream key before delegating to play.
     */
    public void playChannel(ChannelData channelInfo, String code) {
        StreamData streamInfo = channelInfo.findStream(code);
        PlayArgs playArgs = new PlayArgs(streamInfo, channelInfo.isCDE());
        playArgs.streamKey = channelInfo.getEname();
        play(playArgs);
    }

    public void playChannelAt(ChannelData channelInfo, String code, long offset) {
        StreamData streamInfo = channelInfo.findStream(code);
        PlayArgs playArgs = new PlayArgs(streamInfo, channelInfo.isCDE());
        // Same as playChannel, except the offset is stored on the arguments for time-shifted
        // playback.
        playArgs.timeshiftOffset = offset;
        playArgs.streamKey = channelInfo.getEname();
        play(playArgs);
    }
}
