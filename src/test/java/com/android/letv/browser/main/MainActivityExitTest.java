package com.android.letv.browser.main;

import static com.android.letv.browser.main.film.ScreenDriver.await;
import static com.android.letv.browser.main.film.ScreenDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.letv.browser.HomeStart;
import com.android.letv.browser.R;
import com.android.letv.browser.StartedServices;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.dialog.ButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Exit: BACK on the home screen opens the exit ad, which the ad stand-in fails, then the quit
 * dialog: a warning while a download runs; OK finishes the home screen and quits the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityExitTest {

    @Test
    public void backAsksToQuitWarnsWhileDownloadsRunAndOkQuits() throws Exception {
        HomeStart.guideSeen();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity home = HomeStart.home();
        FileDownloadManager.asInstance().startForceReDownloadTask("http://files.example/pub/sample-512k.bin", null, null);
        waitFor(() -> !FileDownloadManager.asInstance().getRunningTaskList().isEmpty());

        Dialog dialog = back(home, null);
        assertTrue(dialog instanceof ButtonDialog);
        assertEquals("Downloads are running", text(dialog, R.id.dialog_title));
        dialog.findViewById(R.id.button_horizontal_second).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        FileDownloadManager.asInstance().pauseAll();
        waitFor(() -> FileDownloadManager.asInstance().getRunningTaskList().isEmpty());
        dialog = back(home, dialog);
        assertEquals("Exit", text(dialog, R.id.dialog_title));
        assertEquals("Quit the browser?", text(dialog, R.id.dialog_text));
        assertEquals("OK", text(dialog, R.id.button_horizontal_first));
        dialog.findViewById(R.id.button_horizontal_first).performClick();
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /** BACK, then the quit dialog that the failed exit ad leads to (shown from its handler). */
    private static Dialog back(MainActivity home, final Dialog before) throws Exception {
        press(home, KeyEvent.KEYCODE_BACK);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and the started download service until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StartedServices.run();
            Thread.sleep(20);
        }
    }
}
