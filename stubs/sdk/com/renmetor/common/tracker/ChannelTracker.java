// Stand-in for the channel-viewing tracker of the vendor's statistics SDK (its server can't be had
// here). It only logs.
package com.renmetor.common.tracker;

import android.util.Log;

public class ChannelTracker {
    public static void trackChannel(String id, String ename) {
        Log.d("ChannelTracker", "trackChannel " + id + " " + ename);
    }
}
