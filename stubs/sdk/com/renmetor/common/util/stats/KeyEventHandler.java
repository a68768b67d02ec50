// Stand-in for the key-usage statistics hook of the vendor's system (its server can't be had
// here). It only logs.
package com.renmetor.common.util.stats;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

public class KeyEventHandler {
    public static void handle(Activity activity, int keyCode, KeyEvent event) {
        Log.v("KeyEventHandler", activity.getClass().getSimpleName() + " key " + keyCode);
    }
}
