/*
 * Turns browser usage events into JSON records, queues them, and posts them to a log host one at a
 * time on background threads, retrying failures. Each event method builds a record from the host
 * plus a URLConstant path, with a body from LogPostJsonAbility. addToRequestQueue offers the
 * record and calls sendRequest at once. sendRequest posts on a new thread and passes the result to
 * dealResponse on the handler's thread. On success dealResponse sends the next queued record; on
 * failure it re-queues the record after 30 seconds. The heartbeat thread and the playback methods
 * report durations measured from the last successful post of their kind.
 */
package com.android.letv.browser.common.modules.lelogpost;

import android.os.Handler;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.utils.UiTypeTool;

import eui.tv.sdk.api.base.stvmanager.StvManager;

import java.util.LinkedList;
import java.util.Queue;

public class LogPostExecutor {
    private static LogPostExecutor instance;

    private volatile boolean isUsing;
    private long lastPostTime;
    private long lastPostPlayVideoTime;
    public static final int HEART_INTERVAL = 180;
    public static final int VIDEO_HEART_INTERVAL = 20;
    public static final int FIRST_HEARTBEAT = 10;
    private int dur = 180;
    private int durPlayVideo = 20;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper; dealResponse and the retry delays run there.
     */
    private Handler handler = new Handler();
    private volatile Thread heartThread;
    private boolean isFirstUploadHeart = true;
    private String mUrl, mHost, mTitle;
    private volatile boolean shouldStopThread = true;
    private String mPlayVideoUuid = "";
    private boolean isPlayingVideo;

    private LogPostExecutor() {
        try {
            mHost = StvManager.getDomain(BaseApplication.getApplication(), "logAnalysisUrl");
        } catch (Exception e) {
            mHost = null;
        }
        if (mHost == null || mHost.equals("")) {
            if (UiTypeTool.getIsCIBNUI()) {
                mHost = "log.partner.example/api";
            } else {
                mHost = "log.vendor.example/api";
            }
        }
    }

    public static LogPostExecutor getInstance() {
        if (instance == null) {
            synchronized (LogPostExecutor.class) {
                if (instance == null) {
                    instance = new LogPostExecutor();
                }
            }
        }
        return instance;
    }

    public boolean isHeartStarted() {
        return !shouldStopThread;
    }

    /**
     * Each call starts a new thread and replaces heartThread. An older thread then leaves its loop
     * at its next check, because it is no longer the current heartThread.
     */
    public void startHeart() {
        isUsing = true;
        shouldStopThread = false;
        heartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!shouldStopThread && heartThread == Thread.currentThread()) {
                    if (isUsing) {
                        // Only the first beat in the object's life reports a fixed 10 seconds. The
                        // flag is never reset, so a later startHeart goes straight to measured
                        // durations.
                        if (isFirstUploadHeart) {
                            heartbeatInformation(FIRST_HEARTBEAT);
                            isFirstUploadHeart = false;
                            lastPostTime = System.currentTimeMillis();
                        } else {
                            // lastPostTime moves only when dealResponse sees a 200 for a
                            // heartbeat. So if the beat at 180 s fails, the beat built at 360 s
                            // reports about 360 seconds. The failed beat is still retried with its
                            // own older value.
                            dur = (int) ((System.currentTimeMillis() - lastPostTime) / 1000);
                            heartbeatInformation(dur);
                        }
                    }
                    try {
                        // The thread sleeps a fixed 180 seconds and stopHeart does not interrupt
                        // it, so after a stop the thread exits only when this sleep ends.
                        Thread.sleep(180000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        heartThread.start();
    }

    public void pauseHeart() {
        isUsing = false;
    }

    public void resumeHeart() {
        isUsing = true;
    }

    public void stopHeart() {
        // The final beat covers the seconds since the last successful heartbeat post; clearing the
        // flags afterwards keeps the loop from posting again.
        dur = (int) ((System.currentTimeMillis() - lastPostTime) / 1000);
        heartbeatInformation(dur);
        isUsing = false;
        shouldStopThread = true;
    }

    public void startPlayVideoHeart(String title, String url) {
        isPlayingVideo = true;
        mTitle = title;
        mUrl = url;
        // stopPlayVideoHeart later reports this uuid and start time; a successful playback post
        // also moves the start time forward.
        mPlayVideoUuid = LogPostJsonAbility.getInstance().createNewUuid();
        lastPostPlayVideoTime = System.currentTimeMillis();
    }

    public void pausePlayVideoHeart() {
        isPlayingVideo = false;
    }

    public void resumePlayVideoHeart() {
        isPlayingVideo = true;
    }

    public void stopPlayVideoHeart(String title, String url) {
        // Example: a start at 100000 ms and a stop at 145500 ms give 45 seconds. The title and url
        // passed here are reported, not the ones stored at start.
        durPlayVideo = (int) ((System.currentTimeMillis() - lastPostPlayVideoTime) / 1000);
        playVideoRecordInformation(title, url, mPlayVideoUuid, durPlayVideo);
        isPlayingVideo = false;
    }

    private Queue<RecordInformation> mSendRequestQueue = new LinkedList<RecordInformation>();

    /**
     * Always returns false. Every offer is followed by one sendRequest, so a record usually leaves
     * the FIFO queue within the same call.
     */
    public synchronized boolean addToRequestQueue(RecordInformation information) {
        if (mSendRequestQueue != null) {
            mSendRequestQueue.offer(information);
        }
        if (mSendRequestQueue != null && mSendRequestQueue.size() > 0) {
            sendRequest();
        }
        return false;
    }

    public void sendRequest() {
        final RecordInformation ri = pollRecordInformationFromQueue();
        if (ri != null) {
            // The attempt count rises before posting, so the first try leaves it at 1;
            // dealResponse uses this count to cap retries.
            ri.setPostLogTimes(ri.getPostLogTimes() + 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final RecordInformation responceRi = LogPost.reqForPost(ri);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dealResponse(responceRi);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public synchronized RecordInformation pollRecordInformationFromQueue() {
        RecordInformation data = null;
        if (mSendRequestQueue != null && mSendRequestQueue.size() > 0) {
            try {
                data = mSendRequestQueue.poll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private void dealResponse(RecordInformation ri) {
        if (ri != null) {
            // A 200 pulls the next queued record. The matching timestamp moves to now only when
            // the record's URL exactly equals the heartbeat or playback URL for the current host.
            if (ri.getResponseCode() == 200) {
                sendRequest();
                if(("http://" + mHost + URLConstant.HEARTBEAT_TRUE).equals(ri.getmIdentifyUrl())) {
                    lastPostTime = System.currentTimeMillis();
                }
                if(("http://" + mHost + URLConstant.PLAY_VIDEO_TRUE).equals(ri.getmIdentifyUrl())) {
                    lastPostPlayVideoTime = System.currentTimeMillis();
                }
            } else {
                // 请求失败后 30 秒重新加入队列 最多发送 5 次 之后放弃请求
                final RecordInformation finalRi = ri;
                // Any other status, 0 included, re-adds the same record after 30 seconds while its
                // count is below 5. Tries 1 to 4 are re-queued, and the record is dropped after
                // the fifth failed try.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRi.getPostLogTimes() < 5) {
                            addToRequestQueue(finalRi);
                        }
                    }
                }, 1000 * 30);
            }
        }
    }

    private void heartbeatInformation(int dur) {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.HEARTBEAT_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildBeatReport(dur));
        getInstance().addToRequestQueue(mInformation);
    }

    public void baiduSearchRecordInformation() {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.BAIDU_SEARCH_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildBaiduSearchUrlReport());
        getInstance().addToRequestQueue(mInformation);
    }

    public void startUpRecordInformation() {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.START_UP_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildStartReport());
        getInstance().addToRequestQueue(mInformation);
    }

    public void linkRecordInformation(final String url) {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.LINK_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildUrlReport(url));
        getInstance().addToRequestQueue(mInformation);
    }

    public void navRecordInformation(final String url) {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.NAV_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildNavigateReport(url));
        getInstance().addToRequestQueue(mInformation);
    }

    public void baiduVideoRecordInformation() {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.BAIDU_VIDEO_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildBaiduVideoUrlReport());
        getInstance().addToRequestQueue(mInformation);
    }

    public void playVideoRecordInformation(String title, String url, String uuid, int dur) {
        RecordInformation mInformation = new RecordInformation();
        mInformation.setmIdentifyUrl("http://" + mHost + URLConstant.PLAY_VIDEO_TRUE);
        mInformation.setJsonString(LogPostJsonAbility.getInstance().buildPlayVideoReport(title, url, uuid, dur));
        getInstance().addToRequestQueue(mInformation);
    }
}
