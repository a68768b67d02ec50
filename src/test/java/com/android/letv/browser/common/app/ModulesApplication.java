package com.android.letv.browser.common.app;

import android.content.Context;

import com.android.letv.browser.common.modules.IModule;

/**
 * The app's BaseApplication (modules, preferences, activity list) without the browser's own start
 * (BrowserApplication is not built yet): for tests of the parts that reach the app through
 * BaseApplication.getApplication().
 */
public class ModulesApplication extends BaseApplication {
    @Override
    public void onPrepareModule(Context context, IModule module) {
    }
}
