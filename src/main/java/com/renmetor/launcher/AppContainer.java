package com.renmetor.launcher;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application context and the one Volley request queue of the launcher and live TV.
 */
public class AppContainer {
    private static AppContainer instance;

    private Context appContext;
    private RequestQueue requestQueue;

    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return appContext;
    }

    /** The queue is created on first use; init must have run. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }
}
