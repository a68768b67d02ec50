package com.android.letv.browser.launch;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * The splash: its three loads (boot image, suggest-db version, ad switch) from the content API
 * stand-in, then the home screen: after the splash ad's wait on the first start (the ad stand-in
 * has no splash container), after the downloaded boot image on the next (the switch is off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LaunchActivityTest {

    @Test
    public void loadsThenHomeAfterTheAdWaitThenAfterTheBootImage() throws Exception {
        ActivityController<LaunchActivity> first = HomeStart.splash();
        final File files = RuntimeEnvironment.getApplication().getFilesDir();
        final File hotDb = RuntimeEnvironment.getApplication().getDatabasePath("hot.db");
        await(() -> new File(files, "bootimage/bootimage.png").length() > 0
                && new File(files, "json/suggest_db.json").exists()
                && PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                        .contains("tvadvertisement_switch"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("tvadvertisement_switch", true));
        assertTrue(new File(files, "json/boot_image.json").exists());
        assertTrue(hotDb.length() > 0);

        // first start: the ad switch was not known yet, no splash ad: home after 3 s
        Intent home = started(first, 3000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(first.get().isFinishing());

        // next start: the switch is off, the downloaded boot image shows for 3 s
        ActivityController<LaunchActivity> second = HomeStart.splash();
        ImageView image = (ImageView) second.get().findViewById(R.id.bg_view);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(MainActivity.class.getName(), started(second, 3000).getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashWaitStartsNoHomeScreen() throws Exception {
        ActivityController<LaunchActivity> splash = HomeStart.splash();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The activity the splash starts after exactly the given wait on the main looper. */
    private static Intent started(ActivityController<LaunchActivity> splash, long wait) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 100));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
