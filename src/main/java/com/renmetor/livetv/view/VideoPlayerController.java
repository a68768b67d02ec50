/*
 * A self-contained player view that drives only the built-in QspVideoPlayer and listens to its
 * events. Buffering start shows a loading prompt. The first frame, buffering end and playback
 * errors hide it. Completion shows the prompt again and replays the stored arguments. Buffering is
 * reported to the statistics object only when arguments are set and not muted.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ifacetv.browser.R;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.livetv.view.PromptView.PromptType;
import com.renmetor.livetv.view.QspVideoPlayer.PlaybackModels.PlayArgs;
import com.renmetor.livetv.view.QspVideoPlayer.PlayerListener;
import com.altetro.alibs.log.AppLog;

public class VideoPlayerController extends FrameLayout implements PlayerListener {
    /**
     * Shared statistics instance fetched in init; it receives buffering start and stop events.
     */
    private DesktopStatistics mediaController;
    private boolean pip = false;
    private PromptView promptView;
    /**
     * Read by the buffering callbacks and by onCompleted; a null value skips the statistics calls.
     */
    private PlayArgs playArgs;
    private ProgramWaterView waterView;
    private QspVideoPlayer videoPlayer;

    public VideoPlayerController(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setFocusable(false);
        setFocusableInTouchMode(false);
        LayoutInflater.from(context).inflate(R.layout.video_play_view, this);
        this.promptView = (PromptView) findViewById(R.id.prompt);
        this.videoPlayer = (QspVideoPlayer) findViewById(R.id.video);
        this.waterView = (ProgramWaterView) findViewById(R.id.water_container);
        // Registering itself as listener here makes every callback below fire for this player from
        // construction on.
        this.videoPlayer.addListener(this);
        this.mediaController = DesktopStatistics.getInstance(context);
    }

    /**
     * Passing true raises the video surface above other windows and switches the prompt to its PIP
     * style. Passing false only clears the flag, and nothing set earlier is undone.
     */
    public void setPIP(boolean pip) {
        this.pip = pip;
        if (pip) {
            this.videoPlayer.setZOrderOnTop(true);
            this.videoPlayer.setZOrderMediaOverlay(true);
            this.promptView.setPIP(true);
        }
    }

    public void showPrompt(PromptType type, int messageId) {
        this.promptView.show(type, messageId);
    }

    public void hidePrompt() {
        this.promptView.hide();
    }

    @Override
    public void onFirstFrame(MediaPlayer mp, int percent, int state) {
        AppLog.log("VideoPlayerController", "onPlay() - pip: " + this.pip);
        hidePrompt();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp, int percent, int state) {
        AppLog.log("VideoPlayerController", "OnBufferingStart() - pip: " + this.pip);
        showPrompt(PromptType.SPEED, R.string.loading_video);
        // Unmuted playback alone is reported, so a muted picture-in-picture stream does not count
        // as buffering.
        if (this.playArgs != null && !this.playArgs.mute && this.mediaController != null) {
            this.mediaController.startBuffering();
        }
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp, int percent, int state) {
        AppLog.log("VideoPlayerController", "OnBufferingEnd() - pip: " + this.pip);
        hidePrompt();
        if (this.playArgs != null && !this.playArgs.mute && this.mediaController != null) {
            this.mediaController.stopBuffering();
        }
    }

    @Override
    public void onPlaybackError(MediaPlayer mp, int errorInfo, int startTime) {
        AppLog.log("VideoPlayerController", "OnStop() - pip: " + this.pip);
        hidePrompt();
    }

    /**
     * Loops playback: the same arguments start again, and the prompt covers the gap until the next
     * first frame.
     */
    @Override
    public void onCompleted(MediaPlayer mp) {
        showPrompt(PromptType.SPEED, R.string.loading_video);
        this.videoPlayer.setVisibility(View.VISIBLE);
        this.videoPlayer.play(this.playArgs);
    }

    @Override
    public void onBandwidthChanged(MediaPlayer mp, int bpms) {
        AppLog.log("VideoPlayerController", "onBufferingChange() - pip: " + this.pip);
        // The bandwidth value is shown through the prompt's loading-percent field without
        // conversion.
        this.promptView.updateLoadingPercent(bpms);
    }

    @Override
    public void onRestart(MediaPlayer mp, int percent, int state) {
        AppLog.log("VideoPlayerController", "onRestart() - pip: " + this.pip);
        // Hides the player with View.GONE; it is shown again only on completion or by another
        // caller.
        this.videoPlayer.setVisibility(8);
    }
}
