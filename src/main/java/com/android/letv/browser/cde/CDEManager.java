/*
 * Process-wide wrapper around the CdeHelper service: initialize creates the one shared instance,
 * startCDE and stopCDE drive the service, and the connection callbacks keep a ready flag that
 * getCDEStatus reports. getPlayUrl turns a page URL into a linkshell URL and then a play URL,
 * remembering the last play URL so stopPlay and getDownloadSpeed act on it.
 */
package com.android.letv.browser.cde;

import android.content.Context;
import android.text.TextUtils;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;

public class CDEManager implements OnServiceConnectionListener {
    private static CDEManager mInstance;
    private Context mContext;
    private CdeHelper mCdeHelper;
    private boolean mCDEReady = false;
    private boolean mIsLetv;
    private String mTempPlayUrl;
    
    private static final String CDE_PARAMS_LETV = "app_id=2070&port=6999&vsmonly=1&lsmonly=1";
    private static final String CDE_PARAMS_IFACE = "port=6991&app_id=30&ostype=android&channel_default_multi=0&vsmonly=1&lsmonly=1";

    /**
     * Returns null until initialize has been called.
     */
    public static CDEManager getInstance() {
        return mInstance;
    }

    public static void initialize(Context context, boolean isLetv) {
        // Later calls are ignored, so the first context and flag win.
        if (mInstance == null) {
            mInstance = new CDEManager(context, isLetv);
        }
    }

    public CDEManager(Context context, boolean isLetv) {
        mContext = context;
        mIsLetv = isLetv;
        // 实例化cde
        mCdeHelper = CdeHelper.getInstance(mContext, getCDEParams());
        // 设置服务连接监听器
        mCdeHelper.setOnServiceConnectionListener(this);
    }

    public void startCDE() {
        mCdeHelper.start();
    }

    public String getPlayUrl(String pageUrl) {
        String linkshellUrl = mCdeHelper.getLinkshellUrl(pageUrl);
        // Remembered for stopPlay and getDownloadSpeed; each call replaces it.
        mTempPlayUrl = mCdeHelper.getPlayUrl(linkshellUrl);
        return mTempPlayUrl;
    }

    public String getCDEParams() {
        return mIsLetv ? CDE_PARAMS_LETV : CDE_PARAMS_IFACE;
    }
    
    private String addLinkShellParams(String url) {
        // The fixed fragment starts with '&' and is joined straight onto the URL with no separator
        // check.
        return url + "&platid=10&splatid=1016&hwtype=androidos&pay=0&ostype=android&playid=1&format=1&expect=1&termid=4";
    }

    @Override
    public void onServiceConnected() {
        // The ready flag is set only if the helper also reports ready; a connection without that
        // leaves the flag unchanged.
        if (mCdeHelper.isReady()) {
            mCDEReady = true;
        }
    }

    @Override
    public void onServiceDisconnected(final int errorCode) {
        mCDEReady = false;
    }

    public String getPlayUrlWithLinkShellParams(String pageUrl) {
        return getPlayUrl(addLinkShellParams(pageUrl));
    }

    public void stopCDE() {
        mCdeHelper.stop();
    }
    
    public void stopPlay(){
        if(!TextUtils.isEmpty(mTempPlayUrl))
            mCdeHelper.stopPlay(mTempPlayUrl);
    }
    
    public boolean getCDEStatus(){
    	return mCDEReady;
    }
    
    /**
     * Returns 0 when no play URL has been produced yet.
     */
    public long getDownloadSpeed(){
    	long speed = 0;
    	if(!TextUtils.isEmpty(mTempPlayUrl))
    		speed = mCdeHelper.getDownloadSpeed(mTempPlayUrl);
    	return speed;
    }
}
