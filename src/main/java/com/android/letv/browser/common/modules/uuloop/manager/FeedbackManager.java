/*
 * Schedules delayed requests to each ad's feedback URL and turns the server's answer into listener
 * callbacks and analytics events. feedBack posts one Runnable per ad type through UIHandler and
 * tracks it in feedbackMap, so a newer call or stopFeedbackPost cancels the pending one. When a
 * request succeeds, code 0 makes a launch ad ask the listener to drop the current launch ad, and
 * makes other ads report feedbackSuccess. Every successful response's code is sent to
 * UuloopEventReporter.
 */
package com.android.letv.browser.common.modules.uuloop.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.common.modules.uuloop.UuloopConstants;
import com.android.letv.browser.common.modules.uuloop.UuloopEventReporter;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.letv.ad.uuloop.request.FeedbackRequester;
import com.letv.ad.uuloop.request.IRespondListener;
import com.letv.ad.uuloop.request.RequesterFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {

    private IFeedbackListener listener = null;
    /**
     * Holds at most one pending feedback Runnable per ad type. Entries stay after they run until
     * they are replaced or stopped.
     */
    private HashMap<Integer, Runnable> feedbackMap = new HashMap<>();
    private Context mContext;

    FeedbackManager(){}

    public void setup(Context context,IFeedbackListener listener){
        this.listener = listener;
        mContext = context;
    }

    /**
     * Cancels the pending post for the type and forgets it. With no entry, null is passed to
     * UIHandler.stopPost.
     */
    public void stopFeedbackPost(int type){
        UIHandler.stopPost(feedbackMap.get(type));
        feedbackMap.remove(type);
    }

    /**
     * Ads with an empty or null feedback URL schedule nothing. Otherwise the request runs after
     * interval via UIHandler.postDelayed.
     */
    public void feedBack(final int type,final ImageAd ad, long interval) {
        if(!TextUtils.isEmpty(ad.getFeedBackUrl())) {
            Log.i(UuloopConstants.TAG, "feedBack type = " + ad.getType() + "  feedback url = " + ad.getFeedBackUrl());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FeedbackRequester requester = (FeedbackRequester) RequesterFactory.createRequester(13);
                    // The request is sent with an empty string as its parameter and the ad's
                    // feedback URL as its target.
                    requester.request("", ad.getFeedBackUrl(), new IRespondListener() {
                        @Override
                        public void onSuccess(String s) {
                            // Branches on the ad's own type rather than the type key used for
                            // scheduling.
                            if (ad.getType() == UuloopConstants.LAUNCH_AD_ID) {
                                handleLaunchAdFeedbackSuccess(s);
                            } else {
                                handleFeedbackSuccess(s, ad);
                            }
                        }

                        @Override
                        public void onTimeOut(Exception e) {

                        }

                        @Override
                        public void onError(String s) {
                            Log.e(UuloopConstants.TAG, "feedBack onError " + s);
                        }
                    });
                }
            };
            // Storing the new Runnable returns the old one, which is cancelled so that only the
            // latest schedule for a type fires.
            Runnable previous = feedbackMap.put(type,runnable);
            if (previous != null) {
                UIHandler.stopPost(previous);
            }
            UIHandler.postDelayed(runnable,interval);
        }
    }

    /**
     * Reads code and message from the response. A missing code or a parse error counts as -1. Only
     * code 0 triggers feedbackSuccess, but every code is reported.
     */
    private void handleFeedbackSuccess(String s, ImageAd ad) {
        Log.i(UuloopConstants.TAG,"handleFeedBackSuccess result = " + s);
        int code = -1;
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if(jsonObject.has(UuloopConstants.RESULT_CODE)){
                code = jsonObject.getInt(UuloopConstants.RESULT_CODE);
            }
            if(jsonObject.has(UuloopConstants.RESULT_MSG)){
                msg = jsonObject.getString(UuloopConstants.RESULT_MSG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }
        if(listener != null && code == 0){
            listener.feedbackSuccess(ad.getType());
        }
        UuloopEventReporter.getInstance().reportAdFeedback(ad.getType(),code);
        if(code == 0){
            Log.e(UuloopConstants.TAG,"feebback success");
        }else if(msg != null){
            Log.e(UuloopConstants.TAG,"feebback error:" + msg);
        }
    }

    /**
     * Handles launch feedback: the code is reported under LAUNCH_AD_ID, and code 0 asks the
     * listener to drop the current launch ad.
     */
    private void handleLaunchAdFeedbackSuccess(String s) {
        Log.i(UuloopConstants.TAG,"handleFeedBackSuccess Thread = " + Thread.currentThread().getId());
        int code = -1;
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if(jsonObject.has(UuloopConstants.RESULT_CODE)){
                code = jsonObject.getInt(UuloopConstants.RESULT_CODE);
            }
            if(jsonObject.has(UuloopConstants.RESULT_MSG)){
                msg = jsonObject.getString(UuloopConstants.RESULT_MSG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }
        UuloopEventReporter.getInstance().reportAdFeedback(UuloopConstants.LAUNCH_AD_ID, code);
        if (code == 0) {
            listener.shouldDeleteCurrentLaunchAd();
        } else if (msg != null) {
            Log.e(UuloopConstants.TAG, "feebback error:" + msg);
        }
    }

    /**
     * Implemented by the owner of this manager. shouldDeleteCurrentLaunchAd is called only after a
     * successful launch ad feedback.
     */
    interface IFeedbackListener{
        void feedbackSuccess(int type);
        void shouldDeleteCurrentLaunchAd();
    }
}
