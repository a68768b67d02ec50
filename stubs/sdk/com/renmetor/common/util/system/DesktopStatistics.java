// Stand-in for the desktop usage statistics client of the vendor's system (it reports to the
// vendor's statistics server, which can't be had here). It only logs what would be reported.
package com.renmetor.common.util.system;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renmetor.common.model.StatEvent;
import com.renmetor.common.report.ActionEvent;
import com.renmetor.common.report.PlayEvent;

import java.util.Map;

public class DesktopStatistics {
    private static final String TAG = "DesktopStatistics";
    private static final String[] DESKTOP_NAMES = {"signal", "video", "livetv", "app"};

    private static DesktopStatistics instance;

    public static synchronized DesktopStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new DesktopStatistics();
        }
        return instance;
    }

    public void init(Context context, String packageName) {
        Log.d(TAG, "init " + packageName);
    }

    public void setHandler(Handler handler) {
    }

    /**
     * Statistics name of desktop 0..3; "desktop" plus the index for others.
     */
    public String getDesktopName(int index) {
        if (index >= 0 && index < DESKTOP_NAMES.length) {
            return DESKTOP_NAMES[index];
        }
        return "desktop" + index;
    }

    public void reportEvent(String query, Map<String, String> data) {
        Log.d(TAG, "reportEvent " + query + " " + data);
    }

    public void report(String type, String query) {
        Log.d(TAG, "report " + type + " " + query);
    }

    public void record(String type, String query) {
        Log.d(TAG, "record " + type + " " + query);
    }

    public void send(String query) {
        Log.d(TAG, "send " + query);
    }

    public PlayEvent createInitEvent(String type, boolean reload, String stream, long playTime) {
        return new PlayEvent(type, "reload=" + reload + "&stream=" + stream + "&time=" + playTime);
    }

    public PlayEvent createEvent(String type) {
        return new PlayEvent(type, "");
    }

    public StatEvent createEvent(String type, int x, int y, String target) {
        return new StatEvent(type, x, y, target);
    }

    public ActionEvent createActionEvent(String action, int reason, int from, int to) {
        return new ActionEvent(action, reason, from, to);
    }

    public void reportEvent(PlayEvent event) {
        Log.d(TAG, "reportEvent " + event);
    }

    public void reportAction(ActionEvent event) {
        Log.d(TAG, "reportAction " + event);
    }

    public void report(StatEvent event) {
        Log.d(TAG, "report " + event);
    }

    public void flush() {
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void startBuffering() {
        Log.d(TAG, "startBuffering");
    }

    public void stopBuffering() {
        Log.d(TAG, "stopBuffering");
    }
}
