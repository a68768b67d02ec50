package com.renmetor.launcher.videoplayer;

import android.view.SurfaceHolder;

/**
 * The player under QspVideoView: plays one stream on a surface and reports its events to the
 * listeners, each called with the player itself.
 */
public interface VideoPlayer {

    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_INITIALIZED = 1;
    int STATE_PREPARING = 2;
    int STATE_PREPARED = 3;
    int STATE_STARTED = 4;
    int STATE_COMPLETED = 5;
    int STATE_RELEASED = 6;

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setDisplay(SurfaceHolder holder);

    void setDataSource(String url);

    void prepareAsync();

    void start();

    void seekTo(int msec);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    /**
     * One of the STATE_ values.
     */
    int getStatus();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    interface OnPreparedListener {
        void onPrepared(VideoPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoPlayer mp, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(VideoPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(VideoPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(VideoPlayer mp);
    }
}
