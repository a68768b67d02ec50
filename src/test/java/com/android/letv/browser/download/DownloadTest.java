package com.android.letv.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.StartedServices;
import com.android.letv.browser.common.modules.ModuleManager;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.file.FileDownloadModel;
import com.android.letv.browser.download.view.DownloadToast;
import com.android.letv.browser.main.MainActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/**
 * Downloads over FileDownloader against the file host stand-in (stubs.FileServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadTest {
    private static final String SAMPLE = "http://files.example/pub/sample-512k.bin";
    private static final String NOTES = "http://files.example/pub/release-notes.txt";

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void modules() throws Exception {
        // each test is a fresh app process: the module singletons set up for an earlier test's
        // application go (FileDownloader's service stays up, as a running service would)
        for (Class<?> module : new Class<?>[]{ModuleManager.class, DB.class, FileDownloadManager.class}) {
            Field instance = module.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field orm = DB.class.getDeclaredField("liteOrm");
        orm.setAccessible(true);
        orm.set(null, null);
        ModuleManager.asInstance().init(RuntimeEnvironment.getApplication());
        // a TV: D-pad, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the device's storage: 400 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void pageDownloadLandsInTheDownloadFolderWithProgress() throws Exception {
        final List<int[]> progress = new ArrayList<>();
        final List<BaseDownloadTask> completed = new ArrayList<>();
        FileDownloadManager.asInstance().addUpdater(new Updater() {
            @Override
            public void progress(BaseDownloadTask task, int soFar, int total) {
                progress.add(new int[]{soFar, total});
            }

            @Override
            public void completed(BaseDownloadTask task) {
                completed.add(task);
            }
        });

        FileDownloadManager.asInstance().startForceReDownloadTask(SAMPLE, null, "application/octet-stream");
        waitFor(() -> !completed.isEmpty(), 60000);

        File landed = new File(Environment.getExternalStorageDirectory(), "ifaceTVdownload/sample-512k.bin");
        assertArrayEquals(Files.readAllBytes(new File(StubServers.dataDir(), "files/pub/sample-512k.bin").toPath()),
                Files.readAllBytes(landed.toPath()));
        assertEquals(landed.getPath(), completed.get(0).getTargetFilePath());
        assertTrue("progress reported", progress.size() > 1);
        assertEquals(512 * 1024, progress.get(0)[1]);
        assertEquals(landed.getPath(), FileDownloadModel.getAllTasks().get(0).getPath());
    }

    @Test
    public void downloadScreenShowsDownloadingAndDownloadedRows() throws Exception {
        download(NOTES);
        pause(start(SAMPLE));
        MainActivity home = home();
        home.findViewById(R.id.homepage_bottom_bar_download).performClick();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!DownloadActivity.class.getName().equals(next.getComponent().getClassName()));
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        idle();
        RecyclerView downloading = activity.findViewById(R.id.downloading_list);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_list);

        assertTrue(downloading.isShown());
        assertEquals(1, downloading.getChildCount());
        assertEquals("sample-512k.bin", text(downloading, 0, R.id.downloading_file_name));
        assertEquals("Paused", text(downloading, 0, R.id.downloading_file_status));
        assertTrue(text(downloading, 0, R.id.downloading_file_size).endsWith("/524.3 kB"));

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(downloaded.isShown());
        assertFalse(downloading.isShown());
        assertEquals(1, downloaded.getChildCount());
        assertEquals("release-notes.txt", text(downloaded, 0, R.id.downloaded_file_name));
    }

    @Test
    public void panelsPauseResumeAndDelete() throws Exception {
        pause(start(SAMPLE));
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        RecyclerView downloading = activity.findViewById(R.id.downloading_list);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_list);
        File file = new File(FileDownloadModel.getAllTasks().get(0).getPath());

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> "Downloading".equals(text(downloading, 0, R.id.downloading_file_status)), 60000);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> "Paused".equals(text(downloading, 0, R.id.downloading_file_status)), 60000);
        long part = FileDownloadManager.asInstance().getSoFar(FileDownloadModel.getAllTasks().get(0).getId());
        assertTrue(part > 0 && part < 512 * 1024);

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> downloading.getAdapter().getItemCount() == 0, 60000);
        assertTrue(ShadowToast.getLatestToast() instanceof DownloadToast);
        assertArrayEquals(Files.readAllBytes(new File(StubServers.dataDir(), "files/pub/sample-512k.bin").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(1, downloaded.getAdapter().getItemCount());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_horizontal_first).performClick();
        idle();
        assertEquals(0, downloaded.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.downloaded_empty).isShown());
        assertFalse(file.exists());
        assertTrue(FileDownloadModel.getAllTasks().isEmpty());
    }

    @Test
    public void aDownloadFinishingAgainKeepsOneDownloadedRow() throws Exception {
        download(NOTES);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        download(NOTES);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_list);
        assertEquals(1, downloaded.getAdapter().getItemCount());
    }

    /** The home screen as it starts after its first run, for an app that is up to date. */
    private static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_main", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pause(int id) throws InterruptedException {
        FileDownloadManager.asInstance().pause(id);
        waitFor(() -> FileDownloadManager.asInstance().getStatus(id, null) == -2, 60000);
    }

    /** Starts url as a page download and waits until its bytes flow. */
    private static int start(String url) throws InterruptedException {
        final boolean[] flowing = {false};
        Updater updater = new Updater() {
            @Override
            public void progress(BaseDownloadTask task, int soFar, int total) {
                flowing[0] = true;
            }
        };
        FileDownloadManager.asInstance().addUpdater(updater);
        int id = FileDownloadManager.asInstance().startForceReDownloadTask(url, null, null);
        waitFor(() -> flowing[0], 60000);
        FileDownloadManager.asInstance().removeUpdater(updater);
        return id;
    }

    /** Downloads url as a page download, to the end. */
    private static void download(String url) throws InterruptedException {
        final boolean[] done = {false};
        Updater updater = new Updater() {
            @Override
            public void completed(BaseDownloadTask task) {
                done[0] = true;
            }
        };
        FileDownloadManager.asInstance().addUpdater(updater);
        FileDownloadManager.asInstance().startForceReDownloadTask(url, null, null);
        waitFor(() -> done[0], 60000);
        FileDownloadManager.asInstance().removeUpdater(updater);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Presses a key as the device does: the window's views get it, and an arrow none of them takes
     * moves the focus to the next view that way (ViewRootImpl's part, which Robolectric leaves out).
     */
    private static void press(Activity activity, int keyCode) {
        boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!taken && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            StartedServices.run();
            Thread.sleep(20);
        }
    }

    static class Updater implements FileDownloadManager.DownloadStatusUpdater {
        @Override
        public void preProgress(BaseDownloadTask task, int soFar, int total) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFar, int total) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
        }

        @Override
        public void paused(BaseDownloadTask task, int soFar, int total) {
        }

        @Override
        public void exception(BaseDownloadTask task, Throwable e) {
        }
    }
}
