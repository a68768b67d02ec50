package com.android.letv.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.letv.browser.StartedServices;
import com.android.letv.browser.common.modules.ModuleManager;
import com.android.letv.browser.common.modules.file.FileDownloadManager;
import com.android.letv.browser.common.modules.file.FileDownloadModel;
import com.liulishuo.filedownloader.BaseDownloadTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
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
@Config(application = Application.class)
public class DownloadTest {
    private static final String SAMPLE = "http://files.example/pub/sample-512k.bin";

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void modules() {
        ModuleManager.asInstance().init(RuntimeEnvironment.getApplication());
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
        waitFor(() -> !completed.isEmpty(), 20000);

        File landed = new File(Environment.getExternalStorageDirectory(), "ifaceTVdownload/sample-512k.bin");
        assertArrayEquals(Files.readAllBytes(new File(StubServers.dataDir(), "files/pub/sample-512k.bin").toPath()),
                Files.readAllBytes(landed.toPath()));
        assertEquals(landed.getPath(), completed.get(0).getTargetFilePath());
        assertTrue("progress reported", progress.size() > 1);
        assertEquals(512 * 1024, progress.get(0)[1]);
        assertEquals(landed.getPath(), FileDownloadModel.getAllTasks().get(0).getPath());
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
