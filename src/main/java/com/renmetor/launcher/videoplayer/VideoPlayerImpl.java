package com.renmetor.launcher.videoplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * VideoPlayer over Android's MediaPlayer. A source that cannot be opened is reported to the
 * error listener (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO), and the player then stays in
 * STATE_ERROR, where prepareAsync does nothing.
 */
public class VideoPlayerImpl implements VideoPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int status = STATE_IDLE;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;

    public VideoPlayerImpl() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                status = STATE_PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VideoPlayerImpl.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return reportError(what, extra);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                status = STATE_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VideoPlayerImpl.this);
                }
            }
        });
    }

    private boolean reportError(int what, int extra) {
        status = STATE_ERROR;
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            status = STATE_INITIALIZED;
        } catch (IOException e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        if (status == STATE_INITIALIZED) {
            status = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
        status = STATE_STARTED;
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void release() {
        mediaPlayer.release();
        status = STATE_RELEASED;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(VideoPlayerImpl.this, width, height);
            }
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(VideoPlayerImpl.this, what, extra);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(VideoPlayerImpl.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(VideoPlayerImpl.this);
            }
        });
    }
}
