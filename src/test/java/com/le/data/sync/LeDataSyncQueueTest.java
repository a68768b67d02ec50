package com.le.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.letv.browser.common.utils.EncryptUtil;
import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.services.LeDataSyncService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.SyncServer;

/** The sync queue: requests kept in the database across a restart and sent by the service's timer
 *  once the network is back, to the cloud-sync stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeDataSyncQueueTest {
    private static final String SYNC = "https://browser.sync.example/api/v2/tv/account/";

    private Application app;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SyncServer.start();
        // a new process: the singleton keeps no binding from an earlier test
        java.lang.reflect.Field binder = LeDataSync.class.getDeclaredField("mDataSyncBinder");
        binder.setAccessible(true);
        binder.set(LeDataSync.getImpl(), null);
    }

    /** Job: a change queued while offline outlives a restart; when the network returns the service
     *  binds, its timer sends the change, and the sent request leaves the queue and the database. */
    @Test
    public void queuedChangeOutlivesRestartAndIsSentWhenOnline() throws Exception {
        setOnline(false);
        LeDataSync.init(app);
        String account = "queue-" + System.nanoTime();
        JSONObject record = new JSONObject().put("url", "http://a.example/").put("title", "A").put("form", 11);
        JSONObject change = new JSONObject().put("account", account).put("platform", 1).put("browserType", "1")
                .put("content", new JSONObject().put("1", new JSONObject().put("version", "0")
                        .put("operate", new JSONArray().put(new JSONObject().put("action", "add").put("record", record)))));
        long time = System.currentTimeMillis();
        LeDataSync.getImpl().post().url(EncryptUtil.creatRealUrl(SYNC + "ModuleChange", EncryptUtil.encrypt(time), time))
                .addParams("json", change.toString()).enqueue(null);
        idle(Duration.ZERO);
        assertFalse(LeDataSync.getImpl().isServiceConnected()); // offline: nothing bound

        LeDataSync.init(app); // a new start reads the queue back from its database
        assertEquals(1, LeDataSync.getImpl().getRequestQueue().size());
        NetworkModel queued = LeDataSync.getImpl().getRequestQueue().get(0);
        assertEquals(change.toString(), queued.getParams().get("json"));

        LeDataSyncService service = Robolectric.buildService(LeDataSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LeDataSyncService.class),
                service.onBind(new Intent(app, LeDataSyncService.class)));
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ZERO);
        assertTrue(LeDataSync.getImpl().isServiceConnected());

        idle(Duration.ofMinutes(7)); // the timer's period is 3 to 7 minutes
        waitFor(() -> LeDataSync.getImpl().getRequestQueue().isEmpty());
        assertEquals(record.toString(), ((JSONArray) server.module(account, "1")).getJSONObject(0).toString());
        NetworkMgr.getImpl().init();
        assertEquals(0, NetworkMgr.getImpl().getNetworkModels().size());
    }

    /** A queued GET is sent with its params in the query each time; the model keeps its own URL, so
     *  a retry does not append them again. */
    @Test
    public void retriedGetKeepsItsUrl() {
        LeDataSync.init(app);
        NetworkModel model = new NetworkModel();
        model.setMethod(NetworkModel.METHOD_GET);
        model.setUrl(SYNC + "TotalVersion");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("a", "1");
        model.setParams(params);
        NetworkMgr.getImpl().get().execute(model);
        NetworkMgr.getImpl().get().execute(model);
        assertEquals(SYNC + "TotalVersion", model.getUrl());
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
