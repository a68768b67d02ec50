package com.android.letv.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.StartedServices;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import stubs.StubServers;

/** The home screen's exit dialog while a download runs (a class of its own: FileDownloader's
 *  service, which outlives a test, keeps the task). */
@RunWith(RobolectricTestRunner.class)
public class ExitWarningTest {

    /** Job: BACK on the home screen asks before quitting, with a warning while a download runs. */
    @Test
    public void exitDialogWarnsWhileADownloadRuns() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        FileDownloadManager.asInstance().startForceReDownloadTask("http://files.example/pub/sample-512k.bin", null, null);
        long end = System.currentTimeMillis() + 20000;
        while (FileDownloadManager.asInstance().getRunningTaskList().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartedServices.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(home.getString(R.string.exit_download_warning), title.getText().toString());
    }
}
