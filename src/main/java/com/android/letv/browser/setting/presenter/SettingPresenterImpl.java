/*
 * Adapts settings-screen requests to a SettingContract.Presenter store. Each View2 call is
 * forwarded to the store, and the store's integers and strings are mapped to the small indexes the
 * screen uses. setHost must run before getContext or refresh, because it captures the host and its
 * activity context. setStore must run before every other View2 call. clear() drives the store
 * through a fixed sequence of restoring steps.
 */
package com.android.letv.browser.setting.presenter;

import android.content.Context;
import android.content.Intent;

import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.setting.SettingContract;

public class SettingPresenterImpl implements SettingContract.ContextProvider, SettingContract.View2 {


    private SettingContract.ContextHolder host;
    /**
     * Read once in setHost, so refresh does not see a later change of the host's activity context;
     * refresh starts activities from this context, not from the app context that getContext
     * returns.
     */
    private Context activityContext;
    private SettingContract.Presenter store;

    @Override
    public Context getContext() {
        return host.getAppContext();
    }

    public void setHost(SettingContract.ContextHolder settingActivityImpl) {
        this.host = settingActivityImpl;
        this.activityContext = host.getActivityContext();
    }

    public void setStore(SettingContract.Presenter store) {
        this.store = store;
    }

    @Override
    public void refresh() {
        // Any failure to launch the download screen is printed and swallowed, so callers never see
        // it.
        try {
            Intent intent = new Intent(this.activityContext, DownloadActivity.class);
            this.activityContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        // Calls each store step in this fixed order and ends by writing flag 0. With a store that
        // returns the stored flag, getMode then reports 1.
        this.store.load();
        this.store.save();
        this.store.reset();
        this.store.start();
        this.store.stop();
        this.store.open();
        this.store.apply();
        this.store.cancel();
        this.store.close();
        this.store.setFlag(0);
    }

    @Override
    public void show() {
        this.store.start();
    }

    @Override
    public boolean isVisible() {
        // Relies on the stored value being a Boolean; the cast unboxes it directly.
        return ((boolean) this.store.getValue("start_livetv", false));
    }

    @Override
    public void putValue(String key, Object value) {
        this.store.setValue(key, value);
    }

    @Override
    public Object getValue(String key, Object defaultValue) {
        return this.store.getValue(key, defaultValue);
    }

    @Override
    public void setPage(int position) {
        // Only position 0 maps to status 0; any other position, including a negative one, stores
        // 1.
        if (position == 0) {
            this.store.setStatus(0);
        } else {
            this.store.setStatus(1);
        }
    }

    @Override
    public int getPage() {
        int status = this.store.getStatus();
        // Collapses every nonzero status to page 1, matching how setPage writes it.
        return status == 0 ? 0 : 1;
    }

    @Override
    public void setMode(int mode) {
        this.store.setFlag(mode);
    }

    @Override
    public int getMode() {
        // Flag 0 gives 1 and flag 1 gives 2; -1 and every other value give 0. So setMode(1)
        // followed by getMode() returns 2, not 1.
        int result = 0;
        int mode = this.store.getFlag();
        if (-1 != mode) {
            if (mode == 0) {
                result = 1;
            } else if (1 == mode) {
                result = 2;
            }
        }
        return result;
    }

    @Override
    public void setTitle(String pageTitle) {
        this.store.setName(pageTitle);
    }

    @Override
    public int getCount() {
        // SMALLER, NORMAL and LARGER map to 0, 1 and 2; an unrecognised name falls back to 1, the
        // same as NORMAL.
        int count = 1;
        String status = this.store.getName();
        if ("SMALLER".equals(status)) {
            count = 0;
        } else if ("NORMAL".equals(status)) {
            count = 1;
        } else if ("LARGER".equals(status)) {
            count = 2;
        }
        return count;
    }

}
