package com.android.letv.browser.common.modules;

import android.content.Context;

public abstract class BaseModule implements IModule {

    protected Context mContext;

    @Override
    public void setup(Context context) {
        mContext = context;
    }

    @Override
    public void release() {
    }
}
