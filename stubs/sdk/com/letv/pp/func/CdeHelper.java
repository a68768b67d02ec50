// Stand-in for com.letv.pp.func.CdeHelper of the Letv CDE P2P engine SDK (not served by any
// registry). The engine, a local stream proxy on port 6991, cannot run here: stream URLs pass
// through unchanged, so the players open the stream itself; start() connects at once.
package com.letv.pp.func;

import android.content.Context;

import com.letv.pp.listener.OnServiceConnectionListener;

public class CdeHelper {
    private static CdeHelper instance;

    private OnServiceConnectionListener listener;
    private boolean ready;

    private CdeHelper() {
    }

    /**
     * One engine per process; the options are the engine's (port, app id ...).
     */
    public static synchronized CdeHelper getInstance(Context context, String options) {
        if (instance == null) {
            instance = new CdeHelper();
        }
        return instance;
    }

    public static synchronized CdeHelper getInstance() {
        if (instance == null) {
            instance = new CdeHelper();
        }
        return instance;
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        this.listener = listener;
    }

    public void start() {
        ready = true;
        if (listener != null) {
            listener.onServiceConnected();
        }
    }

    public void stop() {
        boolean wasReady = ready;
        ready = false;
        if (wasReady && listener != null) {
            listener.onServiceDisconnected(0);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public String getLinkshellUrl(String url) {
        return url;
    }

    public String getPlayUrl(String url) {
        return url;
    }

    public String getPauseUrl(String url) {
        return url;
    }

    public String getResumeUrl(String url) {
        return url;
    }

    public String getStopUrl(String url) {
        return url;
    }

    public void pausePlay(String url) {
    }

    public void resumePlay(String url) {
    }

    public void stopPlay(String url) {
    }

    /**
     * No P2P download runs here.
     */
    public long getDownloadSpeed(String url) {
        return 0L;
    }

    /**
     * The engine's service code for technical support; the stand-in has none.
     */
    public String getHelpNumber(String extra) {
        return "";
    }

}
