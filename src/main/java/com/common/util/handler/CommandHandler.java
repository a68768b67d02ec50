package com.common.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that passes its messages to a Handler.Callback, on the current thread's looper or on a
 * given one.
 */
public class CommandHandler extends Handler {

    public CommandHandler(Handler.Callback callback) {
        super(callback);
    }

    public CommandHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    /**
     * Sends an empty message with the event code as its what.
     */
    public boolean sendEvent(int what) {
        return sendEmptyMessage(what);
    }
}
