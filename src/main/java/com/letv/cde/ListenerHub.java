/*
 * Fans out MediaPlayer callbacks to many listeners. One shared instance is registered on the
 * player for all six callback types and forwards each event, in registration order, to every
 * listener added for that type. Setters ignore a listener already present, so adding the same
 * object twice still delivers each event once. The two boolean callbacks, onInfo and onError, call
 * every listener and combine their answers. The hub has only add methods, so registrations persist
 * for as long as the instance.
 */
package com.letv.cde;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;

import com.altetro.alibs.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ListenerHub implements OnVideoSizeChangedListener, OnErrorListener, OnInfoListener, OnBufferingUpdateListener, OnPreparedListener, OnCompletionListener {

    private static final String TAG = ListenerHub.class.getSimpleName();
    
    private static ListenerHub sInstance;
    
    List<OnPreparedListener> mOnPreparedListenerList = new ArrayList<OnPreparedListener>();
    
    List<OnInfoListener> mOnInfoListenerList = new ArrayList<OnInfoListener>();
    
    List<OnBufferingUpdateListener> mOnBufferingUpdateListenerList = new ArrayList<OnBufferingUpdateListener>();
    
    List<OnErrorListener> mOnErrorListenerList = new ArrayList<OnErrorListener>();
    
    List<OnCompletionListener> mOnCompletionListenerList = new ArrayList<OnCompletionListener>();
    
    List<OnVideoSizeChangedListener> mOnVideoSizeChangedListenerList = new ArrayList<OnVideoSizeChangedListener>();
    
    /**
     * The instance is created on the first call and returned to every later caller, so all players
     * share the same lists.
     */
    public static ListenerHub getInstance() {
        if (sInstance == null) {
            sInstance = new ListenerHub();
        }
        return sInstance;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLog.info(TAG, "onPrepared(" + mp + ")");
        for (OnPreparedListener l : mOnPreparedListenerList) {
            l.onPrepared(mp);
        }
    }
    
    public void setOnPreparedListener(OnPreparedListener l) {
        if (!mOnPreparedListenerList.contains(l)) {
            mOnPreparedListenerList.add(l);
        }
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        AppLog.info(TAG, "onInfo(" + mp + ", " + what + ", " + extra +  ")");
        // ret starts as true, so with no listeners the info counts as handled.
        boolean ret = true;
        int i = 0;
        for (OnInfoListener l : mOnInfoListenerList) {
            // Every listener is called even after one returns false. i only keeps ret from being
            // set twice, so the result is false if any listener returned false. For example,
            // answers true, false, true give false.
            if (!l.onInfo(mp, what, extra) && i == 0) {
                i++;
                ret = false;
            }
        }
        return ret;
    }
    
    public void setOnInfoListener(OnInfoListener l) {
        if (!mOnInfoListenerList.contains(l)) {
            mOnInfoListenerList.add(l);
        }
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        AppLog.info(TAG, "onBufferingUpdate(" + mp + ", " + percent + ")");
        for (OnBufferingUpdateListener l : mOnBufferingUpdateListenerList) {
            l.onBufferingUpdate(mp, percent);
        }
    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        if (!mOnBufferingUpdateListenerList.contains(l)) {
            mOnBufferingUpdateListenerList.add(l);
        }
    }
    
    public void setOnErrorListener(OnErrorListener l) {
        if (!mOnErrorListenerList.contains(l)) {
            mOnErrorListenerList.add(l);
        }
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.info(TAG, "onError(" + mp + ", " + what +  ", " + extra + ")");
        // With no listeners this reports the error as handled, and MediaPlayer then does not call
        // onCompletion for it.
        boolean ret = true;
        int i = 0;
        // Uses the same combination rule as onInfo: a single false makes the result false, which
        // lets MediaPlayer go on to its completion callback.
        for (OnErrorListener l : mOnErrorListenerList) {
            if (!l.onError(mp, what, extra) && i == 0) {
                i++;
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.info(TAG, "onCompletion(" + mp + ")");
        for (OnCompletionListener l : mOnCompletionListenerList) {
            l.onCompletion(mp);
        }
    }
    
    public void setOnCompletionListener(OnCompletionListener l) {
        if (!mOnCompletionListenerList.contains(l)) {
            mOnCompletionListenerList.add(l);
        }
    }
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        if (!mOnVideoSizeChangedListenerList.contains(l)) {
            mOnVideoSizeChangedListenerList.add(l);
        }
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        AppLog.info(TAG, "onVideoSizeChanged(" + mp + ", " + width + ", " + height + ")");
        for (OnVideoSizeChangedListener l : mOnVideoSizeChangedListenerList) {
            l.onVideoSizeChanged(mp, width, height);
        }
    }
}
