/*
 * Handles push messages from the Letv push library: each message is logged, passed to
 * RulesAbility.handleAdblockMsg, and then passed to the base onMessage.
 */
package com.android.letv.browser.push;

import android.content.Context;
import android.util.Log;

import com.android.letv.browser.adblock.RulesAbility;
import com.letv.android.lcm.LetvPushBaseIntentService;

public class PushIntentHandler extends LetvPushBaseIntentService {

    public PushIntentHandler(String name) {
        super(name);
    }

    /**
     * Android creates services through a no-argument constructor, so this is the constructor used
     * when the system starts the service.
     */
    public PushIntentHandler() {
        super("PushIntentHandler");
    }

    @Override
    protected void onMessage(Context context, String message) {
        Log.v("LetvBrowserPush", "message = " + message);
        RulesAbility.handleAdblockMsg(message);
        super.onMessage(context, message);
    }
}
