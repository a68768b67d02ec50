package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.live.OrderProgramManager;
import com.altetro.live.data.OrderProgramData;
import com.android.letv.browser.BackgroundSleepClock;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.main.MostVistedActivity;
import com.ifacetv.browser.R;
import com.renmetor.common.command.CommandDispatcher;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.ActionConstants;
import com.renmetor.launcher.widget.LiveTvGuideView;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.LiveTvView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * The launcher as HOME starts it (the manifest's app, the LiveTvServer stand-in's channels on
 * Robolectric's MediaPlayer): the saved desktop, the desktop switches, the keys, the booked
 * program reminder, the browser's live-TV tile, the video, hand-detect and network broadcasts,
 * the first start, the guides and the commands queued for after leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = BackgroundSleepClock.class)
public class T2LauncherActivityTest {
    private Application app;
    private T2LauncherActivity launcher;
    private LiveTvView live;
    private ChannelManager channels;
    private ActivityController<T2LauncherActivity> controller;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherTestSupport.dropSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
        // the channel played at the last run
        app.getSharedPreferences("live_channels", 0).edit().putString("last_channel", "btv").commit();
    }

    /** Starts the launcher with intent as Android does, and waits for its channel to play. */
    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(T2LauncherActivity.class, intent).setup();
        launcher = controller.get();
        live = (LiveTvView) launcher.findViewById(R.id.livetv_desktop);
        channels = ChannelManager.getInstance();
        idle(100);
        // the window system gives the video view its surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) live.findViewById(R.id.video_player)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        await(() -> live.isPlaying());
    }

    private void startFromHome() throws Exception {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(5);
            idle(50);
        }
        assertTrue("timed out", done.call());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int desktop() {
        return DesktopManager.getInstance(app).getCurrentDesktop();
    }

    private void press(int keyCode) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(100);
    }

    private void assertOnLiveDesktopPlaying(String ename) throws Exception {
        assertEquals(2, desktop());
        assertTrue(live.isShown());
        assertEquals(View.GONE, launcher.findViewById(R.id.app_desktop).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.focusview).getVisibility());
        await(() -> live.isPlaying() && ename.equals(channels.getCurrentChannelEname()));
    }

    @Test
    public void homeStartsOnTheSavedLiveDesktopWithTheLastChannelPlaying() throws Exception {
        app.getSharedPreferences("desktop_prefs", 0).edit().putInt("saved_desktop", 2).commit();
        startFromHome();
        assertOnLiveDesktopPlaying("btv");
        assertTrue(launcher.findViewById(R.id.live_gesture).getVisibility() != View.VISIBLE);
    }

    @Test
    public void startIntentsSwitchDesktopsAndChannels() throws Exception {
        startFromHome();
        // desktop 3: the apps grid with the installed launchable apps
        launcher.onNewIntent(new Intent().putExtra("toDesktopIndex", 3));
        idle(500);
        assertEquals(3, desktop());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.app_desktop).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.focusview).getVisibility());
        AppsCustomizePagedView grid = (AppsCustomizePagedView) launcher.findViewById(R.id.apps_customize);
        assertTrue(grid.getPageCount() > 0 && grid.getPageGroup(0).getChildCount() > 0);

        // back to the live desktop on the channel asked for
        launcher.onNewIntent(new Intent().putExtra("toDesktopIndex", 2).putExtra("channelEname", "cctv5"));
        idle(600);
        assertOnLiveDesktopPlaying("cctv5");
    }

    @Test
    public void aStartOnDesktopZeroOpensTheTvInput() throws Exception {
        // the desktop a closed launcher leaves saved: the signal source (TV input)
        app.getSharedPreferences("desktop_prefs", 0).edit().putInt("saved_desktop", 0).commit();
        launcher = Robolectric.buildActivity(T2LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        Intent input = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.letv.tvinput.SignalSourceActivity",
                app.getPackageManager().resolveActivity(input, 0).activityInfo.name);
        assertEquals(0, desktop());
        // the TV input hands back to the live desktop
        launcher.onNewIntent(new Intent().putExtra("toDesktopIndex", 2));
        idle(100);
        assertEquals(2, desktop());
        assertTrue(live().isShown());
    }

    private LiveTvView live() {
        return (LiveTvView) launcher.findViewById(R.id.livetv_desktop);
    }

    @Test
    public void hoveringTheRightZoneSwitchesToTheNextDesktop() throws Exception {
        // the hint's rings loop until it goes: frames run only as the clock is moved
        ShadowChoreographer.setPaused(true);
        startFromHome();
        // The live view hands the pointer's hover to the launcher. (Over the full-screen video
        // player, which is clickable, the view system gives the hover to the player, not to the
        // live view: the listener the launcher set on the live view is called here as for a
        // hover over the live view itself.)
        View.OnHoverListener onLive = hoverListenerOf(live);
        assertTrue(onLive.onHover(live, hover(MotionEvent.ACTION_HOVER_MOVE, 1270, 360)));
        frames(500); // the hint fades in
        View gesture = launcher.findViewById(R.id.live_gesture);
        assertEquals(View.VISIBLE, gesture.getVisibility());
        // the pointer reaches the desk circle of the right zone
        View desk = gesture.findViewById(R.id.circle_desk_right);
        desk.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER, 10, 10));
        frames(500);
        assertEquals(3, desktop());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.app_desktop).getVisibility());
        assertEquals(View.GONE, gesture.getVisibility());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.indexOf("com.letv.start.switch.desktop") >= 0
                && actions.indexOf("com.letv.start.switch.desktop") < actions.indexOf("com.letv.finish.switch.desktop"));
    }

    private static View.OnHoverListener hoverListenerOf(View view) throws Exception {
        java.lang.reflect.Method info = View.class.getDeclaredMethod("getListenerInfo");
        info.setAccessible(true);
        Object listeners = info.invoke(view);
        java.lang.reflect.Field hover = listeners.getClass().getDeclaredField("mOnHoverListener");
        hover.setAccessible(true);
        return (View.OnHoverListener) hover.get(listeners);
    }

    /** Moves the clock a frame at a time (each move gives the paused choreographer one frame). */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }

    private static MotionEvent hover(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_MOUSE);
        return event;
    }

    @Test
    public void keysGoToTheLiveViewFirstAndBackTwiceExits() throws Exception {
        startFromHome();
        idle(6000); // the start's channel banner has gone
        View banner = live.findViewById(R.id.program_info);
        assertFalse(banner.isShown());
        press(KeyEvent.KEYCODE_INFO);
        assertTrue(banner.isShown());
        press(KeyEvent.KEYCODE_BACK); // closes the banner: the live view took it
        assertFalse(banner.isShown());
        assertFalse(launcher.isFinishing());

        Thread.sleep(2100); // the app reads the wall clock
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(app.getString(R.string.again_exit_app), toastText());
        assertFalse(launcher.isFinishing());
        idle(1000);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(launcher.isFinishing());
    }

    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(com.android.letv.browser.R.id.content)).getText().toString();
    }

    @Test
    public void aBookedProgramOnAnotherChannelAsksAndOkSwitchesToIt() throws Exception {
        startFromHome();
        OrderProgramData order = new OrderProgramData();
        order.channelEname = "cctv1";
        order.programTitle = "Morning News 100%";
        order.programBeginTimeMs = System.currentTimeMillis() + 60 * 1000;
        order.programEndTimeMs = order.programBeginTimeMs + 60 * 60 * 1000;
        OrderProgramManager.getInstance().addOrder(order);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString();
        assertTrue(message, message.contains("CCTV-1") && message.contains("Morning News 100%"));
        dialog.findViewById(R.id.qsp_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(OrderProgramManager.getInstance().getOrders().isEmpty());
        idle(1200); // the switch follows after 500 ms
        assertOnLiveDesktopPlaying("cctv1");
    }

    @Test
    public void theBrowsersLiveTileOpensTheLauncherOnTheLiveDesktop() throws Exception {
        DB.asInstance().deleteAll(WebHistoryItem.class);
        DB.asInstance().insert(new WebHistoryItem("Live TV", "zhibo.ifacetv.com", 5, null, 5, 5));
        MostVistedActivity browser = Robolectric.setupActivity(MostVistedActivity.class);
        idle(1000);
        ViewGroup cards = (ViewGroup) browser.findViewById(com.android.letv.browser.R.id.visted_linearLayout);
        cards.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        cards.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent sent = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.android.browser.qsp_live", sent.getAction());
        assertEquals(T2LauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        start(sent);
        assertOnLiveDesktopPlaying("btv");
    }

    @Test
    public void desktopVideoOffStopsTheLiveVideoAndVideoOnOrAChannelSwitchBringsItBack() throws Exception {
        startFromHome();
        app.sendBroadcast(new Intent("com.letv.action.destop_video_off"));
        idle(100);
        assertEquals(View.GONE, live.getVisibility());
        assertFalse(live.isPlaying());
        app.sendBroadcast(new Intent("com.letv.action.destop_video_on"));
        idle(100);
        assertOnLiveDesktopPlaying("btv");

        app.sendBroadcast(new Intent("com.letv.action.destop_video_off"));
        idle(100);
        app.sendBroadcast(new Intent("com.letv.action.destop_video_switch_channel")
                .putExtra("switch_channel", channels.getChannelIndex("cctv5")));
        idle(600);
        assertOnLiveDesktopPlaying("cctv5");
    }

    @Test
    public void stoppingHandDetectOrCheckingTheSignalHidesTheGestureHint() throws Exception {
        ShadowChoreographer.setPaused(true);
        startFromHome();
        View gesture = launcher.findViewById(R.id.live_gesture);
        for (String action : new String[] { "com.letv.stop.hand.detect", ActionConstants.checkSignal }) {
            assertTrue(hoverListenerOf(live).onHover(live, hover(MotionEvent.ACTION_HOVER_MOVE, 1270, 360)));
            frames(500);
            assertEquals(View.VISIBLE, gesture.getVisibility());
            app.sendBroadcast(new Intent(action));
            idle(100);
            assertEquals(action, View.GONE, gesture.getVisibility());
        }
    }

    @Test
    public void aLostNetworkStopsTheLiveVideoUntilItIsBackAndTheInternetStateIsPassedOnOncePerChange() throws Exception {
        startFromHome();
        shadowOf(app).clearStartedServices();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        View error = live.findViewById(R.id.livetv_network_error);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertFalse(live.isPlaying());
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> live.isPlaying());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("qsp.intent.action.UPDATE_SERVER_TIME", shadowOf(app).getNextStartedService().getAction());

        // the vendor's internet check: no internet, the same again, internet back
        for (int state : new int[] { 0, 0, 1 }) {
            app.sendBroadcast(new Intent("com.letv.net.misc.internet").putExtra("internet.state", state));
        }
        idle(100);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith("com.letv.action.net")) {
                sent.add(intent.getAction());
            }
        }
        assertEquals("[com.letv.action.netcheck, com.letv.action.netrecover]", sent.toString());
    }

    @Test
    public void theFirstStartGuidesOnceRefreshesTheAppsTenSecondsLaterAndLeavingRunsTheQueuedCommands() throws Exception {
        startFromHome();
        assertFalse(app.getSharedPreferences("first_boot_info", 0).getBoolean("firststart", true));
        assertTrue(guideOnScreen());
        T2LauncherDao apps = T2LauncherDao.getInstance(app);
        await(() -> !apps.getItems().isEmpty());
        // an app comes without a broadcast: the first start's refresh finds it
        LauncherTestSupport.install(app, "com.example.late", false);
        idle(8000);
        assertFalse(hasApp(apps, "com.example.late"));
        assertFalse(guideOnScreen()); // it hid itself
        idle(2000);
        await(() -> hasApp(apps, "com.example.late"));
        // back on the live desktop: its guides were shown once
        launcher.onNewIntent(new Intent().putExtra("toDesktopIndex", 2));
        idle(500);
        assertFalse(guideOnScreen());

        AtomicInteger ran = new AtomicInteger();
        CommandDispatcher.getInstance(app).enqueue(ran::incrementAndGet);
        controller.pause();
        idle(1900);
        assertEquals(0, ran.get());
        idle(200);
        assertEquals(1, ran.get());
    }

    private boolean guideOnScreen() {
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LiveTvGuideView && content.getChildAt(i).isShown()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasApp(T2LauncherDao apps, String pkg) {
        for (com.renmetor.core.model.AppInfo item : new ArrayList<>(apps.getItems())) {
            if (pkg.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }
}
