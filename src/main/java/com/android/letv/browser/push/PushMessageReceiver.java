/*
 * Forwards each push broadcast to PushIntentHandler: the same intent, retargeted by setComponent
 * to that service in this app's package, is passed to the inherited startWakefulService.
 */
package com.android.letv.browser.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.letv.android.lcm.LetvPushWakefulReceiver;

public class PushMessageReceiver extends LetvPushWakefulReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LetvBrowserPush", "onHandleIntent:action=" + intent.getAction());
        startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), PushIntentHandler.class.getName()))));
    }
}
