package com.android.letv.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.view.TwoPartSelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * The settings screen as the home bottom bar and the page menu open it: categories, the rows of
 * General, Clear data and Advanced, the user agent choice and About with the update check against
 * the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingActivityTest {

    private SettingActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StubServers.start();
        resetDataManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("is_first_in_main", false).apply();
        installedVersion(3); // up to date: the home start offers no update
    }

    private static void installedVersion(int versionCode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /**
     * Robolectric gives each test a new application; the data manager kept from an earlier test
     * would still read that test's preferences.
     */
    private static void resetDataManager() {
        try {
            java.lang.reflect.Field instance = BrowserDataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BrowserDataManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the screen from the home screen's bottom bar, as on a TV: out of touch mode, so the
     * first category takes the focus.
     */
    private void open() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.homepage_bottom_bar_setting).performClick();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!SettingActivity.class.getName().equals(intent.getComponent().getClassName()));
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().windowFocusChanged(true).get();
        // the focus request of onCreate finds the views still detached, and Robolectric's
        // detached views are in touch mode (the TV's are not)
        activity.findViewById(R.id.browse).requestFocus();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * A remote-control key: the window's views get it, and an arrow key nobody takes moves the
     * focus, as the device's view root does.
     */
    private void key(int code) {
        View root = activity.getWindow().getDecorView();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = root.findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        idle();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.settingList);
    }

    private TwoPartSelectView row(int titleId) {
        String title = activity.getString(titleId);
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TwoPartSelectView row = (TwoPartSelectView) list.getChildAt(i);
            if (title.equals(row.getTitle())) {
                return row;
            }
        }
        return null;
    }

    private void click(int titleId) {
        TwoPartSelectView row = row(titleId);
        assertNotNull(activity.getString(titleId), row);
        list().performItemClick(row, list().indexOfChild(row), 0);
        idle();
    }

    private void showTab(int id) {
        activity.findViewById(id).requestFocus();
        idle();
    }

    private static RadioButton choice(Dialog dialog, String text) {
        for (int group : new int[] {R.id.dialog_full_rg, R.id.defined_ua_rg}) {
            RadioGroup radios = (RadioGroup) dialog.findViewById(group);
            for (int i = 0; i < radios.getChildCount(); i++) {
                RadioButton button = (RadioButton) radios.getChildAt(i);
                if (text.equals(button.getText().toString())) {
                    return button;
                }
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Clicks the first (OK) button of the showing confirm dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_horizontal_first).performClick();
        idle();
    }

    @Test
    public void categoriesSwitchThePaneRightSlidesItInAndBackReturnsToTheBrowser() {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.remote).getVisibility());
        assertNotNull(row(R.string.fullscreen_mode));
        // the two rows the General page builds last are in the list
        assertNotNull(row(R.string.start_livetv_after_launch_ifacetvbrowser));
        assertNotNull(row(R.string.reset_sw_hw_setting));

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.findViewById(R.id.data).hasFocus());
        assertNotNull(row(R.string.setting_clear_all));
        assertNull(row(R.string.fullscreen_mode));

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(list().hasFocus());
        assertEquals(-activity.getResources().getDimensionPixelOffset(R.dimen.letv_browse_tab_translate_offset_x),
                activity.findViewById(R.id.main_view).getTranslationX(), 0.5f);

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.findViewById(R.id.data).hasFocus());

        // back returns through the browser screen: with no page open, that is the home screen
        activity.findViewById(R.id.back).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void generalRowsStoreTheirSettingsAndTextSizeReachesThePages() {
        open();
        WebView page = new WebView(activity);
        BrowserDataManager.getInstance().startManagingSettings(page.getSettings());

        click(R.string.fullscreen_mode);
        assertTrue(prefs.getBoolean("all_nevershow", false));
        click(R.string.start_livetv_after_launch_ifacetvbrowser);
        assertTrue(prefs.getBoolean("start_livetv", false));
        click(R.string.reset_sw_hw_setting);
        assertEquals(1, activity.getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE)
                .getInt("baidu_default_setting", 0));

        click(R.string.set_text_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        choice(dialog, "Large").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("LARGER", prefs.getString("text_size", null));
        assertEquals(150, page.getSettings().getTextZoom());
        assertEquals("Large", ((TextView) row(R.string.set_text_size).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void clearAllAfterConfirmEmptiesCookiesHistoryAndLiveTvStart() {
        CookieManager.getInstance().setCookie("http://www.example.com/", "session=1");
        WebHistoryItem visit = new WebHistoryItem("Example", "http://www.example.com/", 1, null,
                System.currentTimeMillis(), System.currentTimeMillis());
        prefs.edit().putBoolean("start_livetv", true).apply();
        open();
        DB.asInstance().insert(visit);
        showTab(R.id.data);

        click(R.string.setting_clear_all);
        confirm();

        assertNull(CookieManager.getInstance().getCookie("http://www.example.com/"));
        assertEquals(0, DB.asInstance().queryCount(WebHistoryItem.class));
        assertFalse(prefs.getBoolean("start_livetv", true));
        assertEquals(activity.getString(R.string.setting_finish_clear),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void userAgentChoiceReachesThePagesAndCustomAgentResetAndTheHiddenRows() {
        open();
        WebView page = new WebView(activity);
        BrowserDataManager.getInstance().startManagingSettings(page.getSettings());
        showTab(R.id.senior);

        click(R.string.change_ua);
        choice(ShadowDialog.getLatestDialog(), "Desktop").performClick();
        idle();
        assertEquals(2, UserAgentSettings.getInstance().getUserAgentIndex());
        assertTrue(page.getSettings().getUserAgentString().contains("Windows NT"));

        click(R.string.change_ua);
        choice(ShadowDialog.getLatestDialog(), activity.getString(R.string.user_defined)).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_defined)).setText("TestAgent/1.0");
        input.findViewById(R.id.button_horizontal_first).performClick();
        idle();
        assertEquals(-1, UserAgentSettings.getInstance().getUserAgentIndex());
        assertEquals("TestAgent/1.0", UserAgentSettings.getInstance().getUserAgent());
        assertEquals(activity.getString(R.string.user_defined),
                ((TextView) row(R.string.change_ua).findViewById(R.id.text)).getText().toString());

        assertTrue("a new install's mouse is on, as its row shows", BrowserDataManager.getInstance().getVirtualMouse());
        click(R.string.virtual_mouse);
        assertFalse(prefs.getBoolean("virtual_mouse", true));
        click(R.string.pref_extras_reset_default);
        confirm();
        assertTrue(prefs.getBoolean("virtual_mouse", false));
        assertEquals(0, UserAgentSettings.getInstance().getUserAgentIndex());

        assertNull(row(R.string.ad_block));
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.senior).performClick();
            idle();
        }
        assertNotNull(row(R.string.ad_block));
    }

    @Test
    public void aboutOffersTheUpdateAndAForcedUpdateDownloadsToTheInstaller() throws Exception {
        open();
        installedVersion(1); // below the release's minimum
        showTab(R.id.us);
        TextView update = (TextView) activity.findViewById(R.id.browser_update);
        String updateText = activity.getString(R.string.about_update_version);
        waitFor("the update check", () -> updateText.contentEquals(update.getText()));

        update.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("1.2"));
        // this app (version code 1) is below the release's minimum: the update is forced
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.enforceLayout).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.enforce).performClick();
        waitFor("the download", () -> !dialog.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        assertEquals("1.2", activity.getSharedPreferences("upgrade_version_management", Context.MODE_PRIVATE)
                .getString("downloaded_apk_version", null));
    }
}
