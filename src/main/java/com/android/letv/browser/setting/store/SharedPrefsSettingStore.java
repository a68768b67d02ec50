/*
 * Persists browser settings and mirrors most writes to the cloud sync service while an account is
 * logged in. Generic key/value settings go through SharePreferenceProperties. The player status
 * and the mouse sensitivity live in their own private SharedPreferences files, reached through the
 * context of the ContextProvider. setPresenter must be called before setStatus, getStatus, setFlag
 * or getFlag, which dereference it. Each no-argument method restores one setting to a fixed value.
 */
package com.android.letv.browser.setting.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.setting.SettingContract;
import com.android.letv.browser.useragent.UserAgentSettings;

public class SharedPrefsSettingStore implements SettingContract.Presenter {

    private SettingContract.ContextProvider presenter;

    public void setPresenter(SettingContract.ContextProvider contextProvider) {
        this.presenter = contextProvider;
    }

    @Override
    public void setValue(String key, Object value) {
        // These three keys are only written locally; every other key is offered to
        // syncSettingToCloud before the local write.
        if (!key.equals("adblock_open_source") && !key.equals("player_type") && !key.equals("adblock")) {
            syncSettingToCloud(key, value);
        }
        SharePreferenceProperties.set(key, value);
    }

    @Override
    public Object getValue(String key, Object defaultValue) {
        return SharePreferenceProperties.get(key, defaultValue);
    }

    @Override
    public void load() {
        setValue("adblock_open_source", true);
    }

    @Override
    public void save() {
        setValue("all_nevershow", false);
    }

    @Override
    public void reset() {
        setValue("incognito_mode", false);
    }

    @Override
    public void start() {
        setValue("start_livetv", false);
    }

    @Override
    public void stop() {
        // The text size is stored first, and only then is applyTextSize called.
        setName("NORMAL");
        BrowserDataManager.getInstance().applyTextSize();
    }

    @Override
    public void setName(String name) {
        setValue("text_size", name);
    }

    @Override
    public String getName() {
        // If the lookup yields null, String.valueOf produces the text "null" rather than null.
        return String.valueOf(getValue("text_size", "NORMAL"));
    }

    @Override
    public void open() {
        setStatus(0);
    }

    @Override
    public void setStatus(int status) {
        // The cloud key is the preferences file name, not the inner key baidu_default_setting, so
        // the cloud name and the local name differ.
        syncSettingToCloud("baidu_player_sharepreferences", status);
        SharedPreferences preferences = presenter.getContext().getSharedPreferences(
                "baidu_player_sharepreferences", Context.MODE_PRIVATE);
        // apply() persists asynchronously but updates the in-memory preferences at once, so an
        // immediate getStatus already reads the new value.
        preferences.edit().putInt(
                "baidu_default_setting", status).apply();
    }

    @Override
    public int getStatus() {
        // Returns 0 when no status has been stored yet.
        return presenter.getContext().getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE).getInt("baidu_default_setting", 0);
    }

    @Override
    public void setFlag(int flag) {
        // Unlike setStatus, the cloud key matches the local key.
        syncSettingToCloud("mouse_sensitivity", flag);
        SharedPreferences preferences = presenter.getContext().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mouse_sensitivity", flag);
        editor.apply();
    }

    @Override
    public int getFlag() {
        // Returns 0 when no sensitivity has been stored yet.
        return presenter.getContext().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).getInt("mouse_sensitivity", 0);
    }

    @Override
    public void close() {
        setValue("virtual_mouse", true);
    }

    @Override
    public void apply() {
        setValue("videofullscreen", true);
        // These two flags bypass setValue, so they are written locally but never synced.
        SharePreferenceProperties.set("isfirstplay", false);
        SharePreferenceProperties.set("setvideofullscreen", true);
    }

    @Override
    public void cancel() {
        UserAgentSettings.getInstance().setUserAgentIndex(0);
    }

    private void syncSettingToCloud(String key, Object value) {
        AccountSyncManager accountManager = AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext());
        // Syncing is skipped when no account is logged in; the callers still perform the local
        // write either way.
        if (accountManager.isLoggedIn()) {
            DataSyncManger.getInstance().settingAdd(key, value);
        }
    }

}
