/*
 * Runs the periodic sync loop for the service. A Handler on the thread that calls startTimer posts
 * a task that sends every queued NetworkModel as GET or POST, then reposts itself after a random 3
 * to 7 minute delay. The first delay comes from the static sPeriodTime, which callers can zero,
 * re-randomize or back off after failures; that value is read only when startTimer posts. Bind and
 * unbind events go to static observers, and the binder hands back this instance as the handler.
 */
package com.le.data.sync.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.util.LeDataSyncHelper;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.HashSet;
import java.util.Random;

public class LeDataSyncMgr implements ILeDataSyncServiceHandler {

    private final IBinder mDataSyncBinder = new LeDataSyncBinder();
    /**
     * Counts consecutive failures; a successful sync in alterPeriodTime resets it to 0.
     */
    private static int sSyncFailCount;
    /**
     * Delay before the first run after startTimer; being static, it is shared by every instance
     * and kept between timer restarts.
     */
    private static long sPeriodTime = generatePeriodTime();
    /**
     * Static, so an observer added once is notified by every instance until removed; adding the
     * same observer twice keeps one entry.
     */
    private static HashSet<LifecycleObserver> mLifecycleObservers = new HashSet<>();
    private Handler mTimer;
    private Context mContext;
    /**
     * Models whose method is neither "GET" nor "POST" are skipped, and the comparison is case
     * sensitive. The repost uses a fresh random delay rather than sPeriodTime, so backoff only
     * applies on the next startTimer.
     */
    private Runnable mTask = new Runnable() {

        @Override
        public void run() {

            if (LeDataSyncLog.NEED_LOG) {
                Log.i(LeDataSync.class.toString(), "run tasks = " + NetworkMgr.getImpl().getNetworkModels().size());
            }

            for (NetworkModel nm : NetworkMgr.getImpl().getNetworkModels()) {
                if (nm.getMethod().equals("GET")) {
                    NetworkMgr.getImpl().get().execute(nm);

                } else if (nm.getMethod().equals("POST")) {
                    NetworkMgr.getImpl().post().execute(nm);
                }
            }

            mTimer.postDelayed(mTask, generatePeriodTime());
        }
    };

    /**
     * The timer starts here, so the Handler is created on the constructing thread, which must have
     * a Looper.
     */
    public LeDataSyncMgr() {
        mContext = LeDataSyncHelper.getAppContext();
        startTimer();
    }

    /**
     * Takes effect only at the next startTimer call, which then posts the task with no delay.
     */
    public static void syncImmediately() {
        sPeriodTime = 0;
    }

    public static void syncDelay() {
        sPeriodTime = generatePeriodTime();
    }

    /**
     * Failures one to three give a random 3 to 7 minutes, then 5 minutes, then 10 minutes. After
     * four failures in a row the delay is 60*60*1000*(4-3) = 3600000 ms, one hour; after five it
     * is two hours.
     */
    public static void alterPeriodTime(boolean isSyncSuc) {
        if (isSyncSuc) {
            sSyncFailCount = 0;
            sPeriodTime = generatePeriodTime();
        } else {
            sSyncFailCount++;
            switch (sSyncFailCount) {
                case 1:
                    sPeriodTime = generatePeriodTime();
                    break;
                case 2:
                    sPeriodTime = 5 * 60 * 1000;
                    break;
                case 3:
                    sPeriodTime = 10 * 60 * 1000;
                    break;
                default: // one more hour per further failure
                    sPeriodTime = 60 * 60 * 1000 * (sSyncFailCount - 3);
                    break;
            }
        }
    }

    /**
     * Picks one of five delays, 3 to 7 minutes. The remainder of nextInt lies in -4..4, so
     * Math.abs keeps the index in 0..4.
     */
    private static long generatePeriodTime() {

        final int[] times = {1000 * 60 * 3, 1000 * 60 * 4, 1000 * 60 * 5, 1000 * 60 * 6, 1000 * 60 * 7};
        int index = Math.abs(new Random().nextInt() % times.length);
        return times[index];
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
    }


    @Override
    public void startTimer() {

        // Cancelling first leaves at most one pending run of mTask when startTimer is called
        // again.
        cancelTimer();

        if (LeDataSyncLog.NEED_LOG) {
            LeDataSyncLog.d(LeDataSyncMgr.class, "Start timer to execute net request ...");
        }
        mTimer = new Handler();
        mTimer.postDelayed(mTask, sPeriodTime);
    }

    private void cancelTimer() {

        if (mTimer != null) {
            if (LeDataSyncLog.NEED_LOG) {
                LeDataSyncLog.d(LeDataSyncMgr.class, "Cancel timer");
            }
            mTimer.removeCallbacks(mTask);
        }

        // Cleared so that a later cancelTimer call does nothing.
        mTimer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        notifyOnBind(intent);
        return mDataSyncBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        notifyOnUnbind(intent);
        // Returning false means Android will not call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onDestroy() {
        // Only the pending task is removed; the shared observers and sPeriodTime stay as they are.
        cancelTimer();
    }

    public static void addServiceLifecycleObserver(LifecycleObserver observer) {

        if (null != observer) {
            mLifecycleObservers.add(observer);
        }
    }

    public static void removeLifecycleObserver(LifecycleObserver observer) {

        if (null != observer) {
            mLifecycleObservers.remove(observer);
        }
    }

    private void notifyOnBind(Intent intent) {

        for (LifecycleObserver observer : mLifecycleObservers) {
            observer.onBind(intent);
        }
    }

    private void notifyOnUnbind(Intent intent) {

        for (LifecycleObserver observer : mLifecycleObservers) {
            observer.onUnbind(intent);
        }
    }

    public interface LifecycleObserver {

        void onBind(Intent intent);

        void onUnbind(Intent intent);
    }

    /**
     * Lets a client in the same process reach this handler, for example to call startTimer after
     * changing sPeriodTime.
     */
    public class LeDataSyncBinder extends Binder {

        public ILeDataSyncServiceHandler getServiceHandler() {
            return LeDataSyncMgr.this;
        }
    }

}
