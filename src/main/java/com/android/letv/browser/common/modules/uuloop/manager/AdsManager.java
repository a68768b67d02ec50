/*
 * Requests image ads for the launch, banner, menu and loading slots and keeps the latest ad for
 * each slot in memory. In requestAds, the launch ad is rebuilt from SharedPreferences and a
 * downloaded file when a bid and an impid were saved, and otherwise requested again. Requests go
 * out for the other three slots on every call. Each request is sent only when AdTypeUtil reports
 * that slot as switched on. A parsed response replaces the slot's field, the launch response is
 * also persisted, and each of the other slots notifies the IAdUpdateListener. setup must run
 * first, because every path reads the context.
 */
package com.android.letv.browser.common.modules.uuloop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.android.letv.browser.common.R;
import com.android.letv.browser.common.modules.uuloop.JsonAnalyzer;
import com.android.letv.browser.common.modules.uuloop.UuloopConstants;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.android.letv.browser.common.utils.AdTypeUtil;
import com.android.letv.browser.common.utils.FileUtils;
import com.letv.ad.uuloop.param.AdRequestParam;
import com.letv.ad.uuloop.request.AdRequester;
import com.letv.ad.uuloop.request.IRespondListener;
import com.letv.ad.uuloop.request.Requester;
import com.letv.ad.uuloop.request.RequesterFactory;

import java.io.File;

/**
 * 广告管理器,负责广告的请求以及替换
 */

public class AdsManager {
    private Context context;
    /**
     * Latest parsed ad per slot. Each stays null until a response arrives, and geAd returns it
     * as-is.
     */
    private ImageAd banner = null;
    private ImageAd menu = null;
    private ImageAd loading = null;
    private ImageAd launch = null;
    private IAdUpdateListener listener = null;
    /**
     * The launch image lives at filesDir/uuloop/launch.png. The restore, delete and download paths
     * all build that same location.
     */
    private String dirName = "uuloop";
    private String launchFileName = "launch.png";

    /**
     * Package-private, so instances are created only within this package.
     */
    AdsManager(){}

    public void setup(Context context,IAdUpdateListener listener){
        this.context = context;
        this.listener = listener;
    }

    //请求广告
    public void requestAds(){
        Log.i(UuloopConstants.TAG,"requestAds");
        // Restoring from preferences avoids a new request at startup. The other slots are asked
        // for on every call.
        if(hasLaunchAd()){
            generateLaunchAdFromSp();
        }else{
            requestLaunchAd();
        }
        requesOtherAd(UuloopConstants.BANNER_AD_ID);
        requesOtherAd(UuloopConstants.MENU_AD_ID);
        requesOtherAd(UuloopConstants.LOADING_AD_ID);
    }

    /**
     * 如果之前请求过了开机广告，就直接从shared preference里面读取信息
     */
    private void generateLaunchAdFromSp() {
        Log.i(UuloopConstants.TAG,"generateLaunchAdFromSp");
        launch = new ImageAd();
        launch.setType(UuloopConstants.LAUNCH_AD_ID);
        // A restored launch ad points at the local file, whereas an ad parsed in
        // handleLaunchAdResult keeps the remote URL from the response.
        launch.setUrl(context.getFilesDir().getAbsolutePath() + File.separator + dirName + File.separator + launchFileName);
        SharedPreferences sp = context.getSharedPreferences(UuloopConstants.LAUNCH_SP_NAME,Context.MODE_PRIVATE);
        launch.setBid(sp.getString(UuloopConstants.SP_BID,null));
        launch.setImpid(sp.getString(UuloopConstants.SP_IMPID,null));
        launch.setFeedBackUrl(sp.getString(UuloopConstants.SP_FEEDBACK,null));
    }

    /**
     * Removes the cached image, the saved bid and the saved impid, then requests a replacement.
     * The saved feedback URL entry is left, but hasLaunchAd checks only the bid and impid.
     */
    public void deleteCurrentLaunchAd() {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + dirName + File.separator + launchFileName);
        if(file.exists()){
            FileUtils.deleteFile(file);
        }
        SharedPreferences sp = context.getSharedPreferences(UuloopConstants.LAUNCH_SP_NAME,Context.MODE_PRIVATE);
        sp.edit().remove(UuloopConstants.SP_BID).remove(UuloopConstants.SP_IMPID).apply();
        requestLaunchAd();
    }

    public boolean hasLaunchAd(){
        boolean hasAd;
        SharedPreferences sp = context.getSharedPreferences(UuloopConstants.LAUNCH_SP_NAME,Context.MODE_PRIVATE);
        // Both values must be saved. Only one of them, for example only the bid, counts as no
        // launch ad.
        hasAd = sp.getString(UuloopConstants.SP_BID,null) != null && sp.getString(UuloopConstants.SP_IMPID,null) != null;
        return hasAd;
    }

    /**
     * 请求开机广告
     */
    public void requestLaunchAd() {
        if(isAdOn(UuloopConstants.LAUNCH_AD_ID)) {
            // Uses the same factory code as requesOtherAd, cast to AdRequester.
            AdRequester requester = (AdRequester) RequesterFactory.createRequester(12);
            AdRequestParam.Builder builder = new AdRequestParam.Builder(context);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            String host;
            String prefix;
            if (UuloopManager.isDebug) {
                host = UuloopConstants.TEST_AD_REQUEST_HOST;
                prefix = UuloopConstants.TEST_PRFIX;
            } else {
                host = UuloopConstants.AD_REQUEST_HOST;
                prefix = UuloopConstants.PREFIX;
            }
            // The launch ad asks for the full default display size, while other slots use fixed
            // dimension resources.
            AdRequestParam param = builder.banner(windowManager.getDefaultDisplay().getWidth(),
                    windowManager.getDefaultDisplay().getHeight(), -1)
                    .extType(UuloopConstants.LAUNCH_AD_ID).test(UuloopManager.isDebug).prefix(prefix).build();
            Log.i(UuloopConstants.TAG, "requestLaunchAd json = " + param.toJson());
            requester.request(param, host, new IRespondListener() {
                @Override
                public void onSuccess(String s) {
                    Log.i(UuloopConstants.TAG, "requestLaunchAd onSuccess = " + s);
                    handleLaunchAdResult(s);
                }

                // A timeout or error leaves the launch field and stored preferences unchanged.
                @Override
                public void onTimeOut(Exception e) {

                }

                @Override
                public void onError(String s) {
                }
            });
        }
    }

    /**
     * Parses the response, then starts the download to the fixed path using the response's url and
     * md5, then saves bid, impid and feedback URL. A null parse result stores nothing.
     */
    private void handleLaunchAdResult(String s) {
        SharedPreferences preferences = context.getSharedPreferences(UuloopConstants.LAUNCH_SP_NAME, Context.MODE_PRIVATE);
        launch = JsonAnalyzer.getInstance().getImageAdFromJson(s);
        String path = context.getFilesDir().getAbsolutePath() + File.separator + dirName;
        if (launch != null) {
            launch.setType(UuloopConstants.LAUNCH_AD_ID);
            FileUtils.downloadFileTo(path, launchFileName, launch.getUrl(), launch.getMd5());
            preferences.edit().putString(UuloopConstants.SP_BID, launch.getBid())
                    .putString(UuloopConstants.SP_IMPID, launch.getImpid())
                    .putString(UuloopConstants.SP_FEEDBACK,launch.getFeedBackUrl()).apply();
        }
    }

    /**
     * Builds request parameters for the banner, menu and loading slots from their dimension
     * resources. Any other id, including LAUNCH_AD_ID, returns null. In debug mode extType is 5
     * rather than the slot id.
     */
    private AdRequestParam createParam(int adId){
        AdRequestParam param = null;
        AdRequestParam.Builder builder = new AdRequestParam.Builder(context);
        String prefix = null;
        int extType = 0;
        if(UuloopManager.isDebug){
            prefix = UuloopConstants.TEST_PRFIX;
            extType = 5;
        }else{
            prefix = UuloopConstants.PREFIX;
            extType = adId;
        }
        switch (adId){
            case UuloopConstants.BANNER_AD_ID:
                param = builder.banner(context.getResources().getDimensionPixelOffset(R.dimen.uuloop_banner_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.uuloop_banner_height),
                        -1)
                        .extType(extType).test(UuloopManager.isDebug).prefix(prefix).build();
                break;
            case UuloopConstants.MENU_AD_ID:
                param = builder.banner(context.getResources().getDimensionPixelOffset(R.dimen.uuloop_menu_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.uuloop_menu_height),
                        -1)
                        .extType(extType).test(UuloopManager.isDebug).prefix(prefix).build();
                break;
            case UuloopConstants.LOADING_AD_ID:
                param = builder.banner(context.getResources().getDimensionPixelOffset(R.dimen.uuloop_loading_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.uuloop_loading_height),
                        -1)
                        .extType(extType).test(UuloopManager.isDebug).prefix(prefix).build();
                break;
            default:
                break;
        }
        return param;
    }

    /**
     * A slot counts as on only when its AdTypeUtil value equals 1. Unknown ids keep -1 and return
     * false.
     */
    private boolean isAdOn(int type){
        int status = -1;
        switch (type){
            case UuloopConstants.LAUNCH_AD_ID:
                status = AdTypeUtil.getLaunchAdType();
                break;
            case UuloopConstants.BANNER_AD_ID:
                status = AdTypeUtil.getHomapageBannerType();
                break;
            case UuloopConstants.MENU_AD_ID:
                status = AdTypeUtil.getMenuAdType();
                break;
            case UuloopConstants.LOADING_AD_ID:
                status = AdTypeUtil.getLoadingAdType();
                break;
        }
        if(status == 1){
            return true;
        }
        return false;
    }

    /**
     * Sends a request for one non-launch slot when it is enabled. Only onSuccess acts on the
     * answer, and errors are just logged.
     */
    public void requesOtherAd(final int type){
        if(isAdOn(type)) {
            Requester requester = RequesterFactory.createRequester(12);
            AdRequestParam param = createParam(type);
            String url;
            if (UuloopManager.isDebug) {
                url = UuloopConstants.TEST_AD_REQUEST_HOST;
            } else {
                url = UuloopConstants.AD_REQUEST_HOST;
            }
            Log.i(UuloopConstants.TAG, "requesOtherAd url = " + url + "  json = " + param.toJson());
            requester.request(param, url, new IRespondListener() {
                @Override
                public void onSuccess(String s) {
                    handleAdRequestSuccess(type, s);
                }

                @Override
                public void onTimeOut(Exception e) {
                }

                @Override
                public void onError(String s) {
                    Log.i(UuloopConstants.TAG, "requesOtherAd onError msg = " + s);
                }
            });
        }
    }

    /**
     * A null parse result is dropped silently. Otherwise the ad is tagged with its slot and
     * stored, and the listener is notified for any type, including ones not stored.
     */
    private void handleAdRequestSuccess(int type, String s) {
        ImageAd ad = JsonAnalyzer.getInstance().getImageAdFromJson(s);
        Log.i(UuloopConstants.TAG,"handleAdRequestSuccess ad = " + ad);
        if(ad != null){
            ad.setType(type);
            switch (type){
                case UuloopConstants.BANNER_AD_ID:
                    banner = ad;
                    break;
                case UuloopConstants.MENU_AD_ID:
                    menu = ad;
                    break;
                case UuloopConstants.LOADING_AD_ID:
                    loading = ad;
                    break;
                default:
                    break;
            }
            listener.notifyAdUpdate(type);
        }
    }

    interface IAdUpdateListener{
        void notifyAdUpdate(int type);
    }

    /**
     * Re-requests a single slot. The slot field changes only if the new response parses.
     */
    public void updateAd(int type) {
        requesOtherAd(type);
    }

    /**
     * Returns the cached ad for a slot. The result is null for unknown ids and for slots that have
     * not yet received a response.
     */
    public ImageAd geAd(int type) {
        ImageAd ad = null;
        switch (type){
            case UuloopConstants.BANNER_AD_ID:
                ad = banner;
                break;
            case UuloopConstants.LAUNCH_AD_ID:
                ad = launch;
                break;
            case UuloopConstants.MENU_AD_ID:
                ad = menu;
                break;
            case UuloopConstants.LOADING_AD_ID:
                ad = loading;
                break;
            default:
                break;
        }
        return ad;
    }

}
