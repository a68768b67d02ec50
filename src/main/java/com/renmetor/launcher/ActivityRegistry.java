package com.renmetor.launcher;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher's live activities, oldest first. Finished or collected activities drop out.
 */
public class ActivityRegistry {
    private static ActivityRegistry instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public synchronized void add(Activity activity) {
        prune();
        activities.add(new WeakReference<Activity>(activity));
    }

    /** True when at most one activity is alive, so leaving it leaves the launcher. */
    public synchronized boolean isLastActivity() {
        prune();
        return activities.size() <= 1;
    }

    /**
     * Boot work (the CDE engine) may start only while no launcher activity runs; a running
     * launcher starts it itself.
     */
    public synchronized boolean isBootAllowed() {
        prune();
        return activities.isEmpty();
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
