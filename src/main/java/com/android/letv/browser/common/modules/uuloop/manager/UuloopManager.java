/*
 * Coordinates the ad module: device registration, ad requests, impression feedback, material
 * review and notifying the screens that show ads. setup must run before registDevice or any
 * preference check, since both read the stored application context. Registration state is kept as
 * a boolean in the default SharedPreferences; once it is true, registDevice skips the network call
 * and goes straight to AdsManager.requestAds. Callbacks from AdsManager and FeedbackManager are
 * posted to the UI handler, where the observer registered under the matching ad key is looked up
 * and told about the change.
 */
package com.android.letv.browser.common.modules.uuloop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.letv.browser.common.modules.BaseModule;
import com.android.letv.browser.common.modules.ModuleManager;
import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.common.modules.uuloop.AdStatusObserver;
import com.android.letv.browser.common.modules.uuloop.UuloopEventReporter;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.param.ParamUtil;
import com.letv.ad.uuloop.param.RegistParam;
import com.letv.ad.uuloop.request.IRespondListener;
import com.letv.ad.uuloop.request.RegistRequester;
import com.letv.ad.uuloop.request.RequesterFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UuloopManager extends BaseModule implements AdsManager.IAdUpdateListener, FeedbackManager.IFeedbackListener {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UuloopManager instance;
    /**
     * Holds one observer per ad key; an initial capacity of 4 with load factor 1 holds four
     * entries before the table resizes.
     */
    private HashMap<Integer, AdStatusObserver> mObservers = new HashMap<Integer, AdStatusObserver>(4, 1f);
    private Context mContext;
    private AdsManager adManager = null;
    private FeedbackManager feedbackManager = null;
    private MaterialsManager materialsManager = null;
    private final String UULOOP_REGIST = "is_uuloop_registed";
    /**
     * Switches registration, material and review requests between test and production endpoints
     * and keys; it is read at request time, so changing it affects only later requests.
     */
    public static boolean isDebug = false;

    /**
     * The sub-managers are created here but receive their context only later, in setup.
     */
    private UuloopManager() {
        UUloopManager.getInstance().setUseThreadPool(true);
        UUloopManager.getInstance().initThreadPool();


        adManager = new AdsManager();
        feedbackManager = new FeedbackManager();
        materialsManager = new MaterialsManager();

    }

    /**
     * Takes the instance from ModuleManager rather than constructing it; the second null check
     * under the lock makes concurrent first calls fetch it only once.
     */
    public static UuloopManager getInstance() {
        if (instance == null) {
            synchronized (UuloopManager.class) {
                if (instance == null) {
                    instance = (UuloopManager) ModuleManager.asInstance().getModule(
                            UuloopManager.class);
                }
            }
        }
        return instance;
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
        mContext = context.getApplicationContext();
        // Passes this object as the listener for the IAdUpdateListener and IFeedbackListener
        // callbacks implemented below.
        adManager.setup(mContext.getApplicationContext(), UuloopManager.this);
        feedbackManager.setup(mContext, UuloopManager.this);
        UuloopEventReporter.getInstance().setUp(mContext);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Builds {"default": 6, "13": 8, "16": 8}, where "13" and "16" are the same ad keys that
     * getLaunchAd and getLoadingAd pass to geAd. Returns null if building fails.
     */
    public JSONObject createFloorJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("default", 6);
            json.put("13", 8);
            json.put("16", 8);


        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }


    /**
     * 注册
     */
    public void registDevice() {
        // Once registration has succeeded, later calls skip the network and request ads directly.
        if (isRegisted()) {
            Log.i("uuloop-", "Registed");
            adManager.requestAds();
        } else {
            RegistRequester requester = (RegistRequester) RequesterFactory.createRequester(11);
            String url;
            RegistParam p;
            if (isDebug) {
                // The device id is appended straight after the prefix, so the URL ends in "0005"
                // followed by the id, matching the prefix given to RegistParam.
                url = "http://test.adserver.uuloop.com/api/uubox/" + "0005" + ParamUtil.getDeviceId(mContext);
                requester.key("YOUR_UULOOP_DEBUG_KEY");
                p = new RegistParam.Builder(mContext).prefix("0005").floor(ParamUtil.floorJsonForTest()).build();
            } else {
                url = "http://adserver.uuloop.com/api/uubox/" + "0006" + ParamUtil.getDeviceId(mContext);
                requester.key("YOUR_UULOOP_RELEASE_KEY");
                p = new RegistParam.Builder(mContext).prefix("0006").floor(createFloorJson()).build();
            }
            Log.i("uuloop-" , "registDevice url = " + url);
            Log.i("uuloop-" , "registDevice p = " + p.toJson());
            requester.request(p, url, new IRespondListener() {
                @Override
                public void onSuccess(String result) {
                    Log.i("uuloop-" , "regist success = " + result);
                    dealRegistSuccess(result);
                }

                // Timeout and error leave the stored flag untouched, so a device not yet
                // registered tries again on the next registDevice call.
                @Override
                public void onTimeOut(Exception e) {

                }

                @Override
                public void onError(String e) {
                }
            });
        }
    }

    public boolean hasLaunchAd(){
        return adManager.hasLaunchAd();
    }

    private boolean isRegisted() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getBoolean(UULOOP_REGIST, false);
    }

    /**
     * Success needs a JSON body whose "code" is 0. For example, {"code":0} stores true and
     * requests ads, while {"code":5}, a missing "code" or unparsable text stores false and
     * requests nothing.
     */
    private void dealRegistSuccess(String result) {
        boolean isSuccess = false;
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code")) {
                int code = json.getInt("code");
                isSuccess = code == 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (isSuccess) {
            sp.edit().putBoolean(UULOOP_REGIST, true).apply();
            adManager.requestAds();
        } else {
            sp.edit().putBoolean(UULOOP_REGIST, false).apply();
        }
    }


    public void feedBack(int adKey, ImageAd ad, long startTime) {
        Log.i("uuloop-" , "feedBack key = " + adKey);
        feedbackManager.feedBack(adKey, ad, startTime);
    }

    /**
     * 一个页面在离开的时候，就应该停止这个下端的上传
     */
    public void stopFeedbackPost(int key) {
        Log.i("uuloop-" , "stopFeedbackPost key = " + key);
        feedbackManager.stopFeedbackPost(key);
    }

    /**
     * 注册一个观察者，每个需要显示uuloop广告的界面都应该
     * 注册
     */
    public void registObserver(int AdKey, AdStatusObserver adStatusObserver) {
        // A second registration under the same key replaces the earlier observer.
        Log.i("uuloop-" , "registObserver");
        mObservers.put(AdKey, adStatusObserver);
    }

    public void unregistObserver(int AdKey) {
        Log.i("uuloop-" , "unregistObserver");
        mObservers.remove(AdKey);
    }

    //返回存储的启动广告信息
    public ImageAd getLaunchAd() {
        // Keys 13 to 16 select the launch, banner, menu and loading ads from AdsManager.
        return adManager.geAd(13);
    }

    public ImageAd getBanner() {
        return adManager.geAd(14);
    }

    public ImageAd getMenuAd() {
        return adManager.geAd(15);
    }

    public ImageAd getLoadingAd() {
        return adManager.geAd(16);
    }

    public void getMaterials() {
        materialsManager.getMaterials();
    }


    /**
     * AdsManager广告的接口，通知更新
     */
    @Override
    public void notifyAdUpdate(final int adKey) {
        // The observer is looked up only when the posted runnable runs, so one unregistered in the
        // meantime is not called.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                AdStatusObserver adStatusObserver = mObservers.get(adKey);
                if (adStatusObserver != null) {
                    adStatusObserver.adUpdated();
                }
            }
        });
    }


    /**
     * 上报成功的时候,通知更新广告
     */
    @Override
    public void feedbackSuccess(final int AdKey) {
        // The observer is told first, then AdsManager.updateAd runs for that key even when no
        // observer is registered.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                AdStatusObserver adStatusObserver = mObservers.get(AdKey);
                if (adStatusObserver != null) {
                    adStatusObserver.feedbackSuccess();
                }
                adManager.updateAd(AdKey);
            }
        });
    }

    @Override
    public void shouldDeleteCurrentLaunchAd() {
        adManager.deleteCurrentLaunchAd();
    }
}
