package com.android.letv.browser.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.letv.browser.common.modules.IModule;
import com.android.letv.browser.common.modules.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the instance, sets up the app's modules through ModuleManager (each one
 * handed to onPrepareModule), and keeps the live activities so quitApp() can finish them all.
 */
public abstract class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * The modules set up at start, in this order: database, file downloads, uuloop ads.
     */
    private static final String[] MODULES = {
            "com.android.letv.browser.common.modules.database.DB",
            "com.android.letv.browser.common.modules.file.FileDownloadManager",
            "com.android.letv.browser.common.modules.uuloop.manager.UuloopManager"
    };

    private static BaseApplication sApplication;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static BaseApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ModuleManager.asInstance().init(this);
        for (String name : MODULES) {
            try {
                Class<?> cls = Class.forName(name);
                IModule module = ModuleManager.asInstance().getModule(cls.asSubclass(IModule.class));
                onPrepareModule(this, module);
            } catch (Throwable e) {
                Log.e(TAG, "module " + name + " not set up", e);
            }
        }
    }

    /**
     * Called once for each module after ModuleManager has set it up.
     */
    public abstract void onPrepareModule(Context context, IModule module);

    public void addActivity(Activity activity, Class<?> cls) {
        synchronized (mActivities) {
            if (!mActivities.contains(activity)) {
                mActivities.add(activity);
            }
        }
    }

    public void finishActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
    }

    /**
     * Finishes every live activity.
     */
    public void quitApp() {
        List<Activity> activities;
        synchronized (mActivities) {
            activities = new ArrayList<Activity>(mActivities);
            mActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
