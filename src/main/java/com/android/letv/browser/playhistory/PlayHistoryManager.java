package com.android.letv.browser.playhistory;

import android.content.Context;

/**
 * The play history of the video player: where each played video stopped, kept in the app's
 * preferences file "play_history".
 */
public class PlayHistoryManager {

    private static final String PREFS = "play_history";

    private final Context context;

    public PlayHistoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Forgets every play position.
     */
    public void clearAll() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
