package com.android.letv.browser.common.modules;

import android.content.Context;

/**
 * A part of the app that ModuleManager creates once, sets up with the application context and
 * releases when the app quits.
 */
public interface IModule {

    void setup(Context context);

    void release();
}
