package com.android.letv.browser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * "Reset to defaults" drops the browser's settings, but not the other values kept in the same
 * preferences, and the pages fall back to the normal text size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserDataManagerTest {

    @Test
    public void resetPreferencesDropsTheSettingsOnly() throws Exception {
        Field instance = BrowserDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: init keeps the first application it is given
        BrowserDataManager.init(RuntimeEnvironment.getApplication());
        BrowserDataManager manager = BrowserDataManager.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("text_size", "SMALLER").putBoolean("incognito_mode", true)
                .putString("user_agent", "-1").putString("nickname", "viewer").commit();
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        manager.startManagingSettings(page.getSettings());
        assertEquals(75, page.getSettings().getTextZoom());

        manager.resetPreferences();

        assertFalse(prefs.contains("text_size"));
        assertFalse(prefs.contains("incognito_mode"));
        assertFalse(prefs.contains("user_agent"));
        assertEquals("viewer", prefs.getString("nickname", null));
        assertEquals(100, page.getSettings().getTextZoom());
    }
}
