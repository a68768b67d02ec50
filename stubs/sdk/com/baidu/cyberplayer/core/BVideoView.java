// Stand-in for the video view of the Baidu CyberPlayer SDK (a native renderer, not served by any
// registry). It decodes nothing: starting playback reports an error, so the caller falls back to
// MediaPlayer.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class BVideoView extends SurfaceView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private OnErrorListener onErrorListener;
    private String videoPath;

    public BVideoView(Context context) {
        super(context);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setNativeLibsDirectory(String dir) {
    }

    public static void setAKSK(String accessKey, String secretKey) {
    }

    public void setDecodeMode(int mode) {
    }

    public void showCacheInfo(boolean show) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(1, 0); // MEDIA_ERROR_UNKNOWN: no decoder
                }
            }
        });
    }

    public void resume() {
    }

    public void stopPlayback() {
        videoPath = null;
    }

    public boolean isPlaying() {
        return false;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setVideoScalingMode(int mode) {
    }
}
