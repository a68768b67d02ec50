/*
 * Sends analytics events through UmengLogEventAnalysisManager when an ad is shown or its feedback
 * call completes. Each ad slot id maps to a fixed event name. Ids outside the four known slots are
 * ignored. One lazily created instance is shared, and setUp must supply the context before events
 * are logged.
 */
package com.android.letv.browser.common.modules.uuloop;

import android.content.Context;
import android.util.Log;

import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;

/**
 * 友拓事件上报机制
 */

public class UuloopEventReporter {
    private static final String TAG = "UuloopReporter";
    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built
     * reporter.
     */
    private static volatile UuloopEventReporter reporter = null;
    /**
     * Stays null until setUp runs and is then handed to every logEvent call.
     */
    private Context mContext;

    public static UuloopEventReporter getInstance(){
        if(reporter == null){
            synchronized (UuloopEventReporter.class){
                if(reporter == null){
                    reporter = new UuloopEventReporter();
                }
            }
        }
        return reporter;
    }

    private UuloopEventReporter(){}

    /**
     * Replaces any earlier context, and later events use the newest one.
     */
    public void setUp(Context context){
        this.mContext = context;
    }

    //上报广告反馈消息结果
    public void reportAdFeedback(int type,int result){
        String eventId;
        // Maps a slot id to its feedback event name. For example, 14 becomes
        // "uuloop_banner_feedback".
        switch (type){
            case UuloopConstants.BANNER_AD_ID:
                eventId = "uuloop_banner_feedback";
                break;
            case UuloopConstants.LAUNCH_AD_ID:
                eventId = "uuloop_launcher_feedback";
                break;
            case UuloopConstants.MENU_AD_ID:
                eventId = "uuloop_menu_feedback";
                break;
            case UuloopConstants.LOADING_AD_ID:
                eventId = "uuloop_loading_feedback";
                break;
            default:
                // Unknown ids return before logging, so nothing is logged or sent for them.
                return;
        }
        Log.i(UuloopConstants.TAG + TAG,"reportAdFeedback type = " + type + "  result = " + result);
        // The result code is sent as a string attribute. For example, a success code 0 is sent as
        // "0".
        UmengLogEventAnalysisManager.logEvent(mContext,eventId,"uuloop_feedback_result",result + "");
    }

    //上报广告展示
    public void reportAdDisplay(int type){
        String eventId;
        // Maps a slot id to its display event name, following the same mapping as the feedback
        // switch.
        switch (type){
            case UuloopConstants.BANNER_AD_ID:
                eventId = "uuloop_banner_display";
                break;
            case UuloopConstants.LAUNCH_AD_ID:
                eventId = "uuloop_launcher_display";
                break;
            case UuloopConstants.MENU_AD_ID:
                eventId = "uuloop_menu_display";
                break;
            case UuloopConstants.LOADING_AD_ID:
                eventId = "uuloop_loading_display";
                break;
            default:
                return;
        }
        Log.i(UuloopConstants.TAG + TAG,"reportAdDisplay type = " + type);
        // Display events are sent with no attribute key or value.
        UmengLogEventAnalysisManager.logEvent(mContext,eventId,null,null);
    }

}
