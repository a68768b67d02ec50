package com.renmetor.launcher.cde;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.common.cde.CdeUtils;
import com.renmetor.common.sign.LinkShellSigner;
import com.renmetor.launcher.util.DeviceUtils;
import com.altetro.alibs.log.AppLog;

/**
 * Process-wide holder of the CdeHelper; cdeHelper stays null until startCde runs, so every method
 * using it must come after.
 */
public class CDEManager implements OnServiceConnectionListener {
    private static final String tag = CDEManager.class.getSimpleName();

    private static CDEManager instance;
    private boolean cdeReady = false;
    private boolean cdeConnected = false;
    private Context context;

    private String playUrl;

    private CDEStatusReceiver statusReceiver = new CDEStatusReceiver();

    private CdeHelper cdeHelper;

    private CDEManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the singleton; later contexts are
     * ignored.
     */
    public static synchronized CDEManager getInstance(Context context) {
        if (instance == null) {
            AppLog.d(tag, " getInstance()");
            instance = new CDEManager(context);
        }

        return instance;
    }

    public void startCde() {
        AppLog.d(CdeUtils.TAG, "startCDE()");
        AppLog.d(tag, " startCDE()");

        // Readiness can come from this broadcast or from onServiceConnected; isCdeReady accepts
        // either.
        context.registerReceiver(statusReceiver, new IntentFilter("com.letv.pp.action.cde_ready"));

        String options = "port=6991&app_id=YOUR_APP_ID&ostype=android&channel_default_multi=0&vsmonly=1&lsmonly=1";
        cdeHelper = CdeHelper.getInstance(context, options);
        cdeHelper.start();
    }

    public String getPlayUrl(String url, String programme) {
        AppLog.d(tag, " getPlayUrl(" + url + ")");

        // Order matters: linkshell parameters are appended first, then a signature made at the
        // current time, and only then is the URL handed to the helper.
        String retUrl = addLinkShellParams(url);

        long time = System.currentTimeMillis();
        String resultUrl = retUrl + new LinkShellSigner(context, time, programme).sign();

        String playUrl = cdeHelper.getLinkshellUrl(resultUrl);
        // Kept so stopPlay and getDownloadSpeed act on the most recently requested stream.
        this.playUrl = cdeHelper.getPlayUrl(playUrl);

        AppLog.d(tag, "return: " + this.playUrl);
        return this.playUrl;
    }

    public String getValidHelpNumber(String extra) {
        String helpNumber = cdeHelper.getHelpNumber(extra);

        // Null or fewer than 6 characters both give an empty string, so "12345" returns "" and
        // callers never get null.
        if (helpNumber == null) {
            helpNumber = "";
        } else if (helpNumber.length() < 6) {
            helpNumber = "";
        }

        return helpNumber;
    }

    public void stopPlay() {
        // An empty playUrl means nothing has been played, so there is no stream to stop.
        if (!TextUtils.isEmpty(playUrl)) {
            cdeHelper.stopPlay(playUrl);
        }
    }

    public boolean isCdeReady() {
        AppLog.d(tag, "getCDEStatus()");

        AppLog.d(tag, " mCDEReady || mCDEConnected = " + cdeReady + ":" + cdeConnected);
        return cdeReady || cdeConnected;
    }

    public long getDownloadSpeed() {
        // Stays 0 until a play URL has been obtained.
        long speed = 0L;

        if (!TextUtils.isEmpty(playUrl)) {
            AppLog.d(tag, "mTempPlayUrl: " + playUrl);
            speed = cdeHelper.getDownloadSpeed(playUrl);
        }

        return speed;
    }

    /**
     * Parameters are appended with a leading '&', so orgUrl should already contain its query part.
     */
    private String addLinkShellParams(String orgUrl) {
        AppLog.d(tag, " addLinkShellParams() orgUrl = " + orgUrl);

        StringBuilder query = new StringBuilder();
        query.append(orgUrl);
        query.append("&platid=10&splatid=1016&hwtype=androidos");
        query.append("&pay=0&ostype=android&playid=1&format=1&expect=1");
        query.append("&termid=").append(DeviceUtils.getTermId(context));

        AppLog.d(tag, " addLinkShellParams retUrl= " + query.toString());
        return query.toString();
    }

    @Override
    public void onServiceConnected() {
        AppLog.d(CdeUtils.TAG, "onServiceConnected()");
        // Connection alone is not enough; the flag is set only if the helper also reports ready.
        if (cdeHelper.isReady()) {
            cdeConnected = true;
        }
    }

    @Override
    public void onServiceDisconnected(int flags) {
        AppLog.d(CdeUtils.TAG, "onServiceDisconnected()");
        // Only the connection flag is cleared; cdeReady from the broadcast stays set, so
        // isCdeReady can still return true.
        cdeConnected = false;
    }

    @Deprecated
    public class CDEStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.d(CdeUtils.TAG, "onReceive(context, " + intent + ")");

            String action = intent.getAction();
            if ("com.letv.pp.action.cde_ready".equals(action)) {
                cdeReady = true;
            }
        }
    }
}
