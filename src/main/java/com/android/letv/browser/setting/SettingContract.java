/*
 * Declares the contracts for the settings screens: two ways of supplying an Android Context, a
 * presenter with name, status, flag and key-value state plus lifecycle and persistence calls, and
 * a view (View2) with page, mode and key-value state. It holds only method signatures, so all
 * behaviour belongs to the implementing classes.
 */
package com.android.letv.browser.setting;

import android.content.Context;

public interface SettingContract {
    public interface ContextProvider {
        public Context getContext();
    }
    /**
     * Separates the activity context from the application context, so implementers can hand out
     * each one on its own.
     */
    public interface ContextHolder {
        public Context getActivityContext();
        public Context getAppContext();
    }
    public interface Presenter {
        public String getName();
        public void setName(String name);
        public int getStatus();
        public void setStatus(int status);
        public Object getValue(String key, Object defaultValue);
        public void setValue(String key, Object value);
        public int getFlag();
        public void setFlag(int newFlag);
        
        public void start();
        public void stop();
        
        public void load();
        public void save();
        public void reset();
        public void apply();
        public void cancel();
        
        public void open();
        public void close();
    }
    public interface View2 {
        public void clear();
        public int getPage();
        public void setTitle(String title);
        public void setPage(int page);
        public void setMode(int mode);
        public int getMode();
        public void refresh();
        public void putValue(String key, Object value);
        public Object getValue(String key, Object defaultValue);
        public void show();
        public boolean isVisible();
        public int getCount();
    }
}
