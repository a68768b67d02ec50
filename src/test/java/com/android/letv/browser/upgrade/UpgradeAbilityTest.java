package com.android.letv.browser.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/**
 * The update check against the update server stand-in, for an app that is up to date and for one
 * that may update: About says which, and the check at home start offers an optional update until
 * the user puts that version off.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAbilityTest {

    @Before
    public void setUp() {
        StubServers.start();
    }

    private static void installedVersion(int versionCode) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aboutSaysLatestWhenTheAppIsUpToDate() throws Exception {
        installedVersion(3);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.us).requestFocus();
        TextView update = (TextView) activity.findViewById(R.id.browser_update);
        String latest = activity.getString(R.string.about_latest_version);
        waitFor("the update check", () -> latest.contentEquals(update.getText()));
        Dialog before = ShadowDialog.getLatestDialog();
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeStartOffersAnOptionalUpdateUntilLaterIsChosen() throws Exception {
        installedVersion(2);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first_in_main", false).commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btnLinear).getVisibility());
        assertTrue(shadowOf(offer).isCancelable());

        offer.findViewById(R.id.cancel).performClick();
        assertEquals("1.2", home.getSharedPreferences("upgrade_version_management", Context.MODE_PRIVATE)
                .getString("not_mind_upgrade_version", null));
        Robolectric.buildActivity(MainActivity.class).setup(); // the next home start
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(offer, ShadowDialog.getLatestDialog());

        new UpgradeAbility(home).checkUpgrade(true);
        waitFor("the upgrade dialog asked for", () -> ShadowDialog.getLatestDialog() != offer);
        assertNotSame(offer, ShadowDialog.getLatestDialog());
    }
}
