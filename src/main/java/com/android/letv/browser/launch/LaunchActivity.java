/*
 * Shows a splash screen while starting background work, then moves on to MainActivity. Each
 * onStart registers the device and queues three NavDataTask runs on a shared three-thread pool. It
 * then picks a splash path from AdTypeUtil.getLaunchAdType(): a local boot image, a splash ad, or
 * a plain timed wait. Each path that leaves this screen goes through goToMainActivity. That method
 * checks the destroyed flag set in onDestroy, so delayed callbacks that fire after teardown do
 * nothing.
 */
package com.android.letv.browser.launch;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.modules.uuloop.manager.UuloopManager;
import com.android.letv.browser.common.utils.AdTypeUtil;
import com.android.letv.browser.main.MainActivity;
import com.android.letv.browser.main.NavDataTask;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaunchActivity extends BaseFragmentActivity {


    /**
     * Three threads let the three NavDataTask runs queued in onStart proceed at once; the pool is
     * shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Wait before leaving the splash, in milliseconds: 1000 by default, raised to 3000 when a boot
     * image is shown or no ad container can be created.
     */
    private long splashDelay = 1000;

    private ImageView splashImage;

    /**
     * Set only in onDestroy; goToMainActivity returns early once it is true, so a late posted
     * Runnable or ad callback cannot start MainActivity from a destroyed activity.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        splashImage = (ImageView) findViewById(R.id.bg_view);

        findViewById(R.id.app_loading_test);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart can run more than once in one activity's life, and each run repeats this
        // registration and the three task submissions below.
        UuloopManager.getInstance().registDevice();

        // Each task gets a different int argument (6, 7, then 9) and a null second argument; all
        // run on the shared pool.
        new NavDataTask(this, null, 6)
                .executeOnExecutor(executor, (Void) null);

        new NavDataTask(this, null, 7)
                .executeOnExecutor(executor, (Void) null);

        new NavDataTask(this, null, 9)
                .executeOnExecutor(executor, (Void) null);

        // Only type 2 considers the ad preference and boot image; any other value waits a fixed
        // 5000 ms and then opens MainActivity.
        int type = AdTypeUtil.getLaunchAdType();
        showSplashByType(type);
    }

    /**
     * Chooses the splash for the given launch ad type and schedules the move to MainActivity.
     */
    private void showSplashByType(int type) {
        if (type == 2) {
            boolean isAdEnable = PreferenceManager.getDefaultSharedPreferences(BrowserApplication
                    .getBrowserApp())
                    .getBoolean("tvadvertisement_switch", true);
            // With the ad switch off (it defaults to true), a bootimage.png under the app's files
            // directory is shown for 3000 ms if it exists; otherwise the wait stays at 1000 ms and
            // nothing is drawn.
            if (!isAdEnable) {
                String p = getFilesDir().getAbsolutePath();
                String localFile = p + "/bootimage/bootimage.png";
                File f = new File(localFile);
                if (f.exists()) {
                    splashImage.setImageBitmap(BitmapFactory.decodeFile(localFile));
                    splashDelay = 3000;
                }
                UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMainActivity();
                    }
                }, splashDelay);
            } else {
                // showSplashAd reads the same preference again, so a change between the two reads
                // sends it straight to goToMainActivity.
                showSplashAd();
            }
        }else{
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMainActivity();
                }
            }, 5000);
        }
    }

    /**
     * Shows a splash ad from DangbeiAdManager when the ad switch is on. If no container is
     * returned, it waits 3000 ms and then opens MainActivity. Otherwise the listener's failure,
     * finish, close and skip callbacks each open MainActivity, and display logs an "ad_shown"
     * event.
     */
    private void showSplashAd() {
        boolean isAdEnable = PreferenceManager.getDefaultSharedPreferences(BrowserApplication
                .getBrowserApp()).getBoolean("tvadvertisement_switch", true);
        if (isAdEnable) {
            IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this); // 开屏广告
            if (adContainer == null) {
                splashDelay = 3000;
                UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMainActivity();
                    }
                }, splashDelay);
            } else {
                // onFetch, onTriggered and onTerminated are empty, so leaving this screen depends
                // on one of the other callbacks firing.
                adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                    @Override
                    public void onFetch() {
                    }

                    @Override
                    public void onDisplaying() {
                        UmengLogEventAnalysisManager.logEvent(LaunchActivity.this, "ad_shown", null, null);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Log.e("dbAd", "ad", throwable);
                        goToMainActivity();
                    }

                    @Override
                    public void onFinished() {
                        goToMainActivity();
                    }

                    @Override
                    public void onTriggered() {
                    }

                    @Override
                    public void onClosed() {
                        Log.i("dbAd", "ad close");
                        goToMainActivity();
                    }

                    @Override
                    public void onTerminated() {
                    }

                    @Override
                    public void onSkipped() {
                        Log.i("dbAd", "onSkipped");
                        goToMainActivity();
                    }
                });
                adContainer.open();       // 展示广告
            }
        } else {
            goToMainActivity();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on the intent, and finish() removes the splash so Back from
     * MainActivity does not return to it.
     */
    private void goToMainActivity() {
        if (destroyed) {
            return;
        }
        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the pool is shut down; shutdown() refuses new tasks but lets
        // queued and running NavDataTasks finish.
        destroyed = true;
        executor.shutdown();
        super.onDestroy();
    }
}
