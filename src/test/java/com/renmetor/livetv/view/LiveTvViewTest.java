package com.renmetor.livetv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.live.FavoriteManager;
import com.altetro.live.OrderProgramManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;
import com.android.letv.browser.BackgroundSleepClock;
import com.ifacetv.browser.R;
import com.renmetor.launcher.LauncherTestSupport;
import com.renmetor.launcher.T2LauncherActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.StubServers;

/**
 * The live-TV desktop of the launcher as HOME starts it, playing the LiveTvServer stand-in's
 * channels on Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = BackgroundSleepClock.class)
public class LiveTvViewTest {
    private Application app;
    private org.robolectric.android.controller.ActivityController<T2LauncherActivity> launcher;
    private T2LauncherActivity activity;
    private LiveTvView live;
    private ChannelManager channels;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void showDesktop() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherTestSupport.dropSingletons();
        // each stream of the stand-in is an hour long and prepares in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // the remote, no touch screen
        // a set that ran before: the channel list it fetched is stored
        ChannelManager.init(app);
        ChannelManager fetched = ChannelManager.getInstance();
        await(() -> fetched.getChannels().size() == 5);
        LauncherTestSupport.dropSingletons();
        // HOME starts the launcher on the live desktop, which plays the first channel of the list
        launcher = Robolectric.buildActivity(T2LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        activity = launcher.get();
        live = (LiveTvView) activity.findViewById(R.id.livetv_desktop);
        channels = ChannelManager.getInstance();
        idle(100);
        // the video surface exists once the view is on screen
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) live.findViewById(R.id.video_player)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        await(() -> live.isPlaying() && channels.getChannels().size() == 5);
    }

    /** A channel list asked for in a test is not taken in the next one (the live data's context is static). */
    @After
    public void stopLiveData() {
        ChannelManager.getInstance().stop();
    }

    /** A new start of the live data: its singletons go, the database stays. */
    private static void dropSingletons() throws Exception {
        for (Class<?> c : Arrays.asList(ChannelManager.class, FavoriteManager.class, com.altetro.live.ChannelHistory.class,
                com.altetro.live.ChannelLog.class, OrderProgramManager.class)) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper (and waits for the player's and loaders' threads) until done. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A remote key through the window, as T2LauncherActivity gets it (focused view first, then the live view). */
    private void press(int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        View focused = activity.getWindow().getDecorView().findFocus();
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (!handled && focused != null && direction != 0) { // an arrow nobody took moves the focus
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The url the player opened (through the CDE stand-in, which passes the stream on). */
    private String playingUrl() throws Exception {
        java.lang.reflect.Field uri = QspVideoPlayer.class.getDeclaredField("streamUri");
        uri.setAccessible(true);
        return String.valueOf(uri.get(live.findViewById(R.id.video_player)));
    }

    private String stream(int index) {
        return channels.getChannel(index).findStream("1300").tv;
    }

    @Test
    public void theLastChannelPlaysWhenTheDesktopShows() throws Exception {
        int last = channels.indexOf(channels.getLastChannelName());
        assertEquals(last, channels.getCurrentIndex());
        assertTrue(playingUrl(), playingUrl().contains(stream(last)));
        // the url that plays (the stream's, with the CDE's parameters) is one the stand-in serves
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(playingUrl()).openConnection()).getResponseCode());
        assertEquals(View.GONE, live.findViewById(R.id.prompt).getVisibility());
        // the played channel is kept as the one to play at the next start
        assertEquals(channels.getChannel(last).getEname(),
                app.getSharedPreferences("live_channels", 0).getString("last_channel", null));
    }

    @Test
    public void channelUpPlaysTheNextAndTypedDigitsCommitAfterAPause() throws Exception {
        int start = channels.getCurrentIndex();
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == start + 1);
        assertTrue(playingUrl().contains(stream(start + 1)));

        TextView number = (TextView) live.findViewById(R.id.channel_number);
        press(KeyEvent.KEYCODE_4);
        assertEquals("4", number.getText().toString());
        idle(1400);
        assertEquals(start + 1, channels.getCurrentIndex()); // not yet committed
        idle(700);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == 3);
        assertTrue(playingUrl().contains(stream(3)));

        press(KeyEvent.KEYCODE_9);
        idle(1600);
        assertEquals(app.getString(R.string.channel_error), number.getText().toString());
        assertEquals(3, channels.getCurrentIndex());
    }

    @Test
    public void theInfoBannerShowsTheChannelAndHidesAfterFiveSeconds() throws Exception {
        idle(6000); // the banner of the start has gone
        View banner = live.findViewById(R.id.program_info);
        assertFalse(banner.isShown());
        press(KeyEvent.KEYCODE_INFO);
        assertTrue(banner.isShown());
        ChannelData current = channels.getCurrentChannel();
        assertEquals(current.title, ((TextView) live.findViewById(R.id.channel_name)).getText().toString());
        assertEquals(String.valueOf(channels.getCurrentIndex() + 1),
                ((TextView) live.findViewById(R.id.channel_number)).getText().toString());
        idle(4900);
        assertTrue(banner.isShown());
        idle(200);
        assertFalse(banner.isShown());
    }

    @Test
    public void theMenusFavouriteToggleIsKept() throws Exception {
        String ename = channels.getCurrentChannelEname();
        press(KeyEvent.KEYCODE_MENU);
        View settings = live.findViewById(R.id.channel_setting);
        assertTrue(settings.isShown());
        View favourite = live.findViewById(R.id.collectionSwitcher);
        assertTrue(favourite.isShown());
        favourite.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(FavoriteManager.getInstance().isFavorite(ename));

        dropSingletons(); // a new start reads the favourites back
        ChannelManager.init(app);
        assertTrue(FavoriteManager.getInstance().isFavorite(ename));
    }

    @Test
    public void theMenuListsTheCategorysChannelsAndRightShowsTheGuideWithTheNextDayAtItsEnd() throws Exception {
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(live.findViewById(R.id.channel_list).isShown());
        idle(1500);
        // the current channel's category, its channels in list order, the current one selected
        ChannelData current = channels.getCurrentChannel();
        ListView list = (ListView) live.findViewById(R.id.channellist);
        assertEquals(channels.getChannels(channels.getCategory(current)).size(), list.getCount());
        assertEquals(current, list.getItemAtPosition(list.getSelectedItemPosition()));

        ListView guide = openGuide();
        assertTrue(live.findViewById(R.id.program_list_list).isShown());
        assertEquals(current.getProgramList().size(), guide.getCount());
        assertEquals(current.getCurrentProgramIndex(), guide.getSelectedItemPosition());
        loadTomorrow(guide);
    }

    /** RIGHT on the menu's current channel: its guide, on the current program. */
    private ListView openGuide() throws Exception {
        if (!live.findViewById(R.id.channel_list).isShown()) {
            press(KeyEvent.KEYCODE_ENTER);
            idle(1500);
        }
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1000);
        ListView guide = (ListView) live.findViewById(R.id.program_list);
        await(() -> guide.getCount() > 0);
        return guide;
    }

    /** Down past the last program of today brings tomorrow's (again if today's list, still coming, replaced it). */
    private void loadTomorrow(ListView guide) throws Exception {
        Callable<Boolean> tomorrow = () -> com.altetro.core.util.DateUtils.compareToToday(
                ((ProgramData) guide.getItemAtPosition(guide.getCount() - 1)).getBeginTimeMs()) == 1;
        for (int tries = 0; tries < 3 && !tomorrow.call(); tries++) {
            for (int i = guide.getSelectedItemPosition(); i < guide.getCount(); i++) {
                press(KeyEvent.KEYCODE_DPAD_DOWN);
                idle(400);
            }
            for (int i = 0; i < 200 && !tomorrow.call(); i++) {
                Thread.sleep(5);
                idle(50);
            }
        }
        assertTrue(tomorrow.call());
    }

    /** Opens the guide of the current channel from the menu, yesterday's programs loaded above today's. */
    private ListView openGuideWithYesterday() throws Exception {
        ListView guide = openGuide();
        int today = guide.getCount();
        for (int i = guide.getSelectedItemPosition(); i >= 0; i--) {
            press(KeyEvent.KEYCODE_DPAD_UP);
            idle(400);
        }
        await(() -> guide.getCount() > today);
        return guide;
    }

    private long timeshift() throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("timeshift=(-?\\d+)").matcher(playingUrl());
        assertTrue(playingUrl(), m.find());
        return Long.parseLong(m.group(1));
    }

    /** The text of the last toast (the app's toast view). */
    private static String toast() {
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(com.android.letv.browser.R.id.content)).getText().toString();
    }

    private void click(ListView list, int position) {
        list.setSelection(position);
        idle(100);
        list.performItemClick(list.getSelectedView(), position, position);
        idle(100);
    }

    @Test
    public void aPastProgramReplaysWithSeekAndPauseAndTwoBacksReturnToLive() throws Exception {
        idle(3500); // the start guide slides in and hides itself after 3 s
        ListView guide = openGuideWithYesterday();
        ChannelData current = channels.getCurrentChannel();
        ProgramData past = current.getProgramList().get(current.getCurrentProgramIndex() - 1);
        click(guide, current.getCurrentProgramIndex() - 1);
        assertFalse(live.findViewById(R.id.channel_list).isShown());
        await(() -> live.isPlaying() && playingUrl().contains("timeshift="));
        long shift = timeshift();
        assertEquals((past.getBeginTimeMs() - System.currentTimeMillis()) / 1000, shift, 5);
        assertTrue(live.findViewById(R.id.mController).isShown());
        assertTrue(((TextView) live.findViewById(R.id.playback_title)).getText().toString().contains(past.title));

        // right steps the bar 1 % on and seeks there a second later
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1100);
        await(() -> live.isPlaying() && timeshift() > shift + past.getDuration() / 100000 - 5);
        // OK pauses, OK again resumes
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(live.findViewById(R.id.playback_pause_flag).isShown());
        assertFalse(live.isPlaying());
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(live.isPlaying());
        // one BACK warns, the second returns to live
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, live.getPlayState());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(0, live.getPlayState());
        idle(600);
        await(() -> live.isPlaying() && !playingUrl().contains("timeshift="));
        assertFalse(live.findViewById(R.id.mController).isShown());
    }

    @Test
    public void aFutureProgramIsBookedFromTheGuideAndTheBookingIsKept() throws Exception {
        ListView guide = openGuide();
        loadTomorrow(guide);
        ChannelData current = channels.getCurrentChannel();
        ProgramData later = (ProgramData) guide.getItemAtPosition(guide.getCount() - 1);
        click(guide, guide.getCount() - 1);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.player_order_program_tip),
                ((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString());
        dialog.findViewById(R.id.qsp_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(OrderProgramManager.getInstance().isOrdered(current.getEname(), later.title, later.getBeginTimeMs()));
        idle(100);
        assertEquals(app.getString(R.string.livetv_program_booked), ((TextView) guide.getSelectedView()
                .findViewById(R.id.program_item_state)).getText().toString());

        dropSingletons(); // a new start reads the bookings back
        ChannelManager.init(app);
        assertTrue(OrderProgramManager.getInstance().isOrdered(current.getEname(), later.title, later.getBeginTimeMs()));
    }

    @Test
    public void aReplayReturnsToLiveAtTheEndOfItsProgram() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600000, 100)); // outlasts the program
        idle(3500);
        ListView guide = openGuideWithYesterday();
        ChannelData current = channels.getCurrentChannel();
        ProgramData past = current.getProgramList().get(current.getCurrentProgramIndex() - 1);
        click(guide, current.getCurrentProgramIndex() - 1);
        await(() -> live.isPlaying() && playingUrl().contains("timeshift="));
        idle(past.getDuration() + 5000); // the replay clock ticks from its first frame
        assertEquals(0, live.getPlayState());
        assertEquals(app.getString(R.string.back_to_live), toast());
        await(() -> live.isPlaying() && !playingUrl().contains("timeshift="));
    }

    @Test
    public void aFullBookingListOnlyWarnsAndAProgramAboutToBeginIsNotBooked() throws Exception {
        ListView guide = openGuide();
        loadTomorrow(guide);
        ChannelData current = channels.getCurrentChannel();
        for (int i = 0; i < 10; i++) {
            book(channels.getNextIndex(), 60 + i);
        }
        ProgramData later = (ProgramData) guide.getItemAtPosition(guide.getCount() - 1);
        click(guide, guide.getCount() - 1);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.player_order_program_max_tip),
                ((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString());
        dialog.findViewById(R.id.qsp_dialog_positive).performClick();
        assertFalse(OrderProgramManager.getInstance().isOrdered(current.getEname(), later.title, later.getBeginTimeMs()));

        ProgramData soon = (ProgramData) guide.getItemAtPosition(guide.getCount() - 2);
        soon.setBeginTimeMs(System.currentTimeMillis() + 60000); // begins in a minute
        click(guide, guide.getCount() - 2);
        assertEquals(app.getString(R.string.player_order_program_noneed_order_tip), toast());
        assertTrue(dialog == org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSideMenuSetsTheVolumeKeepsTheDisplayModeAndShowsTheSupportPage() throws Exception {
        press(KeyEvent.KEYCODE_MENU);
        idle(100);
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        live.findViewById(R.id.volumnAdjustView).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(volume + 1, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        live.findViewById(R.id.displaySwitcher).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1", app.getSharedPreferences("channel", 0).getString("pref_key_display_mode", null));
        View stream = live.findViewById(R.id.streamSwitcher);
        stream.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT); // the channel's other rate plays, and the row shows it
        assertEquals(live.getCurrentStream().rate_name, ((TextView) ((android.widget.TextSwitcher)
                stream.findViewById(R.id.menuSwitcher)).getCurrentView()).getText().toString());
        live.findViewById(R.id.supportLayout).performClick();
        assertTrue(live.findViewById(R.id.technical_support_view).isShown());
        await(() -> !live.findViewById(R.id.service_code_progress_bar).isShown());
    }

    /** A booking as the guide makes it, of a program of the channel at index beginning in minutes. */
    private com.altetro.live.data.OrderProgramData book(int index, long minutes) {
        com.altetro.live.data.OrderProgramData order = new com.altetro.live.data.OrderProgramData();
        order.channelEname = channels.getChannel(index).getEname();
        order.programTitle = "Booked Show";
        order.programBeginTimeMs = System.currentTimeMillis() + minutes * 60000;
        order.programEndTimeMs = order.programBeginTimeMs + 3600000;
        OrderProgramManager.getInstance().addOrder(order);
        return order;
    }

    @Test
    public void theLaunchersMinuteTickRemindsOfBookingsDueInTwoMinutes() throws Exception {
        int other = channels.getNextIndex();
        com.altetro.live.data.OrderProgramData due = book(other, 1);
        com.altetro.live.data.OrderProgramData later = book(other, 10);
        com.altetro.live.data.OrderProgramData here = book(channels.getCurrentIndex(), -1);
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_TICK));
        idle(100);
        // the booking on the channel playing now: a toast, and it is done
        assertTrue(toast().contains("Booked Show"));
        assertFalse(OrderProgramManager.getInstance().isOrdered(here.channelEname, here.programTitle, here.programBeginTimeMs));
        // the one on another channel due in a minute: the dialog offers to go there
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.renmetor.launcher.widget.OrderDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString()
                .contains(channels.getChannel(other).title));
        dialog.findViewById(R.id.qsp_dialog_negative).performClick();
        assertFalse(OrderProgramManager.getInstance().isOrdered(due.channelEname, due.programTitle, due.programBeginTimeMs));
        assertTrue(OrderProgramManager.getInstance().isOrdered(later.channelEname, later.programTitle, later.programBeginTimeMs));
    }

    /** Opens the menu, moves left to the categories and up to the given one. */
    private void openCategory(String category) throws Exception {
        press(KeyEvent.KEYCODE_ENTER);
        idle(1500);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        while (channels.getCurrentCategoryIndex() != channels.getCategoryIndex(category)) {
            press(channels.getCurrentCategoryIndex() > channels.getCategoryIndex(category)
                    ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
            idle(400);
        }
        assertEquals(category, channels.getCurrentCategory());
    }

    /** The menu's search page: left to the categories, up to "search", right into the keys. */
    private ListView openSearch() throws Exception {
        openCategory("3");
        assertTrue(live.findViewById(R.id.channel_search).isShown());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        return (ListView) live.findViewById(R.id.livetv_search_suggest_view);
    }

    private void type(int keyId) {
        live.findViewById(keyId).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void searchByPinyinInitialsPlaysTheFoundChannelAndKeepsItInAHistoryThatClears() throws Exception {
        ListView suggest = openSearch();
        // no query: the hot channels, most watched first, under their header row
        assertEquals(ChannelData.SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT, ((ChannelData) suggest.getItemAtPosition(0)).mSearchType);
        List<String> hot = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (ChannelData channel : channels.getHotChannels(0)) {
            hot.add(channel.getEname());
            shown.add(((ChannelData) suggest.getItemAtPosition(shown.size() + 1)).getEname());
        }
        assertEquals(5, hot.size());
        assertEquals(hot, shown);
        type(R.id.liveTV_search_key_B);
        type(R.id.liveTV_search_key_J);
        assertEquals("BJ", ((TextView) live.findViewById(R.id.liveTV_search_edit)).getText().toString());
        assertEquals(1, suggest.getCount());
        ChannelData beijing = (ChannelData) suggest.getItemAtPosition(0);
        assertEquals("btv", beijing.getEname());
        click(suggest, 0);
        idle(600);
        await(() -> live.isPlaying() && "btv".equals(channels.getCurrentChannelEname()));

        // the next search page keeps the query; emptied, it starts with the history
        suggest = openSearch();
        type(R.id.liveTV_search_empty);
        assertEquals(ChannelData.SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY, ((ChannelData) suggest.getItemAtPosition(0)).mSearchType);
        assertEquals("btv", ((ChannelData) suggest.getItemAtPosition(1)).getEname());
        click(suggest, 0);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.qsp_dialog_positive).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(ChannelData.SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT, ((ChannelData) suggest.getItemAtPosition(0)).mSearchType);
        assertEquals(0, com.android.letv.browser.common.modules.database.DB.asInstance()
                .queryCount(com.renmetor.livetv.search.ChannelSearchHistory.class));
    }

    @Test
    public void theFavouritesGridTogglesAnyChannelAndTheListFollows() throws Exception {
        openCategory("2");
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView list = (ListView) live.findViewById(R.id.channellist);
        assertEquals(1, list.getCount()); // only the entry that opens the grid
        click(list, 0);
        View grid = live.findViewById(R.id.collection_manage_view);
        assertTrue(grid.isShown());
        android.widget.GridView cells = (android.widget.GridView) live.findViewById(R.id.channel_colleciton_view);
        assertEquals(channels.getChannels().size(), cells.getCount());
        idle(100);
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        idle(300);
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        assertEquals(Arrays.asList(channels.getChannel(2).getEname(), channels.getChannel(4).getEname()),
                new ArrayList<>(FavoriteManager.getInstance().getFavorites()));
        assertTrue(((TextView) live.findViewById(R.id.collection_title)).getText().toString().contains("2"));
        // BACK returns to the favourites list, now with both
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(grid.isShown());
        assertTrue(live.findViewById(R.id.channel_list).isShown());
        idle(500);
        assertEquals(3, list.getCount());
        assertEquals(channels.getChannel(4), list.getItemAtPosition(2));
    }

    @Test
    public void pickedCustomChannelsAreSavedOnBackWithTheirCount() throws Exception {
        openCategory("5");
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView list = (ListView) live.findViewById(R.id.channellist);
        assertEquals(1, list.getCount()); // only the entry that opens the picker
        click(list, 0);
        assertTrue(live.findViewById(R.id.custom_manage_view).isShown());
        ListView picker = (ListView) live.findViewById(R.id.custom_list);
        assertEquals(channels.getChannels().size(), picker.getCount());
        click(picker, 1);
        idle(300);
        click(picker, 2);
        press(KeyEvent.KEYCODE_BACK);
        idle(100);
        assertFalse(live.findViewById(R.id.custom_manage_view).isShown());
        assertEquals(app.getString(R.string.custom_channels_saved, 2), toast());
        // the custom list shows them, and they are kept
        assertTrue(live.findViewById(R.id.channel_list).isShown());
        idle(500);
        assertEquals(3, list.getCount());
        List<String> titles = Arrays.asList(((ChannelData) list.getItemAtPosition(1)).title, ((ChannelData) list.getItemAtPosition(2)).title);
        assertTrue(titles.contains(channels.getChannel(1).title) && titles.contains(channels.getChannel(2).title));
        dropSingletons();
        ChannelManager.init(app);
        assertEquals(2, ChannelManager.getInstance().getChannels("5").size());
    }

    /** Plays the custom channel made of the channel at index, as the custom list does, and opens the side menu. */
    private ChannelData playCustom(String title) throws Exception {
        int index = -1;
        for (ChannelData c : channels.getChannels("5")) {
            if (c.title.equals(title)) {
                index = channels.indexOf(c.getEname());
            }
        }
        final int custom = index;
        live.selectChannel(custom);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == custom);
        press(KeyEvent.KEYCODE_MENU);
        idle(100); // laid out
        return channels.getCurrentChannel();
    }

    @Test
    public void theSideMenuDeletesACustomChannelThenAll() throws Exception {
        java.util.Map<String, ChannelData> picked = new java.util.HashMap<>();
        picked.put("a", channels.getChannel(1));
        picked.put("b", channels.getChannel(4));
        channels.saveCustomChannels(picked);
        ChannelData one = playCustom(channels.getChannel(1).title);
        assertTrue(live.findViewById(R.id.deleteChannel).isShown());
        live.findViewById(R.id.deleteChannel).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.player_setting_delete_tip, one.title),
                ((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString());
        dialog.findViewById(R.id.qsp_dialog_positive).performClick();
        assertEquals(app.getString(R.string.delete_channel, one.title), toast());
        assertEquals(-1, channels.indexOf(one.getEname()));

        press(KeyEvent.KEYCODE_MENU);
        playCustom(channels.getChannel(4).title);
        live.findViewById(R.id.deleteAllLayout).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.qsp_dialog_positive).performClick();
        assertEquals(app.getString(R.string.delete_channel_all, "", 1), toast());
        assertEquals(0, channels.getChannels("5").size());
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == 0);
    }

    @Test
    public void aCustomChannelsSourceIsChosenFailedOverAndDeleted() throws Exception {
        java.util.Map<String, ChannelData> picked = new java.util.HashMap<>();
        picked.put("a", channels.getChannel(0)); // two sources: sd, then hd
        channels.saveCustomChannels(picked);
        ChannelData custom = playCustom(channels.getChannel(0).title);
        assertTrue(playingUrl(), playingUrl().contains("sd.wav"));
        // the side menu's switcher plays the second source
        live.findViewById(R.id.streamSwitcher).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(600);
        await(() -> live.isPlaying() && playingUrl().contains("hd.wav"));
        // back to the first, which fails: the channel goes on with its next source
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 100);
            if (channels.getCurrentChannel().findStream(null).tv.contains("sd.wav")) {
                info.scheduleErrorAtOffset(10, 1, -1004);
            }
            return info;
        });
        idle(1000);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        await(() -> playingUrl().contains("sd.wav"));
        await(() -> live.isPlaying() && playingUrl().contains("hd.wav"));
        assertEquals(custom.getEname(), channels.getCurrentChannelEname());
        // the playing source is the one deleted, and the channel keeps the other
        live.findViewById(R.id.deleteChannel).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.player_setting_delete_tip, app.getString(R.string.player_defined_source) + 2),
                ((TextView) dialog.findViewById(R.id.qsp_dialog_message)).getText().toString());
        dialog.findViewById(R.id.qsp_dialog_positive).performClick();
        dropSingletons();
        ChannelManager.init(app);
        List<com.altetro.live.data.StreamData> kept = ChannelManager.getInstance().getChannels("5").get(0).getStreamList();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).tv.contains("sd.wav"));
    }

    @Test
    public void theChannelLogoShowsOnTheVideoAndGivesWayToTheProgramTitleAtTheNinthSlot() throws Exception {
        int sports = channels.indexOf("letv_sports");
        live.selectChannel(sports);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == sports);
        android.widget.ImageView logo = (android.widget.ImageView) live.findViewById(R.id.watermark);
        await(() -> logo.isShown() && logo.getDrawable() != null);
        TextView title = (TextView) live.findViewById(R.id.program_title);
        assertFalse(title.isShown());
        for (int slot = 1; slot <= 7; slot++) { // the logo is fetched again every 30 s; the theater slot keeps it
            idle(30000);
            await(() -> logo.isShown());
        }
        idle(30000);
        assertFalse(logo.isShown());
        assertTrue(title.isShown());
        assertEquals(channels.getCurrentChannel().getCurrentProgram().title, title.getText().toString());
        idle(30000);
        await(() -> logo.isShown() && !title.isShown());
    }

    @Test
    public void theHourlyTimeReportShowsTheTimeOverTheVideoForThirtySeconds() throws Exception {
        android.app.PendingIntent report = null;
        long at = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((android.app.AlarmManager)
                app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.renmetor.launcher.TIME_REPORT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                report = alarm.operation;
                at = alarm.getTriggerAtMs();
            }
        }
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(at);
        assertEquals(0, next.get(java.util.Calendar.MINUTE) * 60 + next.get(java.util.Calendar.SECOND));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 3600000);
        report.send();
        idle(100);
        TextView time = (TextView) live.findViewById(R.id.time_display_text);
        assertTrue(time.isShown());
        assertEquals(android.text.format.DateFormat.format("kk:mm", System.currentTimeMillis()).toString(), time.getText().toString());
        idle(30000);
        assertFalse(time.isShown());
    }

    private org.robolectric.shadows.ShadowMediaPlayer player() throws Exception {
        java.lang.reflect.Field mp = QspVideoPlayer.class.getDeclaredField("mediaPlayer");
        mp.setAccessible(true);
        return shadowOf((android.media.MediaPlayer) mp.get(live.findViewById(R.id.video_player)));
    }

    @Test
    public void bufferingShowsTheSpeedPromptUntilItEnds() throws Exception {
        View prompt = live.findViewById(R.id.prompt);
        player().invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(prompt.isShown());
        assertEquals(app.getString(R.string.loading_video), ((TextView) live.findViewById(R.id.tv_download_speed)).getText().toString());
        player().invokeInfoListener(704, 40); // the bandwidth report: percent, then the CDE's download speed
        assertEquals("40%", ((TextView) live.findViewById(R.id.tv_download_percent)).getText().toString());
        await(() -> ((TextView) live.findViewById(R.id.tv_download_speed)).getText().toString().equals("0B/s"));
        player().invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(prompt.isShown());
    }

    @Test
    public void bufferingForEightSecondsPlaysTheLowerRateWhichIsKept() throws Exception {
        int cctv1 = channels.indexOf("cctv1"); // 800 and 1300
        live.selectChannel(cctv1);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == cctv1 && playingUrl().contains("hd.wav"));
        player().invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        idle(7000);
        assertTrue(playingUrl().contains("hd.wav"));
        idle(1100);
        await(() -> live.isPlaying() && playingUrl().contains("sd.wav"));
        assertEquals("800", app.getSharedPreferences("stream_rate", 0).getString("stream_rate", null));
    }

    /** A finger from (x0, y0) to (x1, y1) in 30 ms; the same point is a tap. */
    private void touch(float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        live.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 3; i++) {
            live.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, i < 3 ? android.view.MotionEvent.ACTION_MOVE
                    : android.view.MotionEvent.ACTION_UP, x0 + (x1 - x0) * i / 3, y0 + (y1 - y0) * i / 3, 0));
        }
        idle(600);
    }

    @Test
    public void tapsOpenTheListOrTheSettingsAndFlingsChangeTheChannelOrTheDesktop() throws Exception {
        idle(6000); // the start's banner has gone
        touch(300, 360, 300, 360);
        assertTrue(live.findViewById(R.id.channel_list).isShown());
        press(KeyEvent.KEYCODE_BACK);
        idle(600);
        touch(1000, 360, 1000, 360);
        assertTrue(live.findViewById(R.id.channel_setting).isShown());
        press(KeyEvent.KEYCODE_BACK);
        idle(600);
        int start = channels.getCurrentIndex();
        touch(640, 600, 640, 200);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == (start + 1) % channels.getChannels().size());
        idle(6000);
        touch(1100, 360, 200, 360); // the launcher is asked for the next desktop
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("toDesktopIndex", -1));
        launcher.newIntent(next);
        idle(600);
        assertEquals(3, com.renmetor.launcher.desktop.DesktopManager.getInstance(app).getCurrentDesktop());
    }

    @Test
    public void thePlayMenusResultOpensTheListOrTheSettingsAndADecodeModeChangeReplaysTheChannel() throws Exception {
        idle(6000); // the start's banner has gone
        String menuResult = LiveTvView.class.getPackage().getName();
        app.sendBroadcast(new Intent(menuResult).putExtra("resultcode", 1));
        idle(600);
        assertTrue(live.findViewById(R.id.channel_list).isShown());
        press(KeyEvent.KEYCODE_BACK);
        idle(600);
        app.sendBroadcast(new Intent(menuResult).putExtra("resultcode", 2));
        idle(600);
        assertTrue(live.findViewById(R.id.channel_setting).isShown());
        press(KeyEvent.KEYCODE_BACK);
        idle(600);
        // a box whose video plays on every desktop
        app.getSharedPreferences("device_profile", 0).edit().putBoolean("video_on", true).commit();
        com.renmetor.launcher.util.DeviceUtils.deviceInfo = null;
        String url = playingUrl();
        app.sendBroadcast(new Intent("com.renmetor.launcher.decode_mode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.findViewById(R.id.prompt).isShown());
        await(() -> live.isPlaying() && !live.findViewById(R.id.prompt).isShown() && url.equals(playingUrl()));
    }

    @Test
    public void aChannelThatKeepsFailingShowsTheErrorAndTheNextChannelPlays() throws Exception {
        int start = channels.getCurrentIndex();
        // as on a device, a player in error refuses stop()
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // the stream of this channel fails as soon as it plays, each time the player retries it
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 100);
            if (channels.getCurrentIndex() == start) {
                info.scheduleErrorAtOffset(10, 1, -1004);
            }
            return info;
        });
        live.playChannel(start, true, false);
        await(() -> live.findViewById(R.id.prompt).isShown() && app.getString(R.string.play_error_switch_to_next)
                .equals(((TextView) live.findViewById(R.id.tv_download_speed)).getText().toString()));
        assertEquals(start, channels.getCurrentIndex());
        await(() -> live.isPlaying() && channels.getCurrentIndex() == (start + 1) % channels.getChannels().size());
        assertFalse(live.findViewById(R.id.prompt).isShown());
    }

    @Test
    public void whenEveryChannelFailsTheErrorStaysOnceTheFirstFailsAgain() throws Exception {
        int start = channels.getCurrentIndex();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 100);
            info.scheduleErrorAtOffset(10, 1, -1004);
            return info;
        });
        live.playChannel(start, true, false);
        TextView text = (TextView) live.findViewById(R.id.tv_download_speed);
        await(() -> app.getString(R.string.play_error).equals(text.getText().toString()));
        assertEquals(start, channels.getCurrentIndex());
        idle(10000); // no further channel is tried
        assertEquals(start, channels.getCurrentIndex());
        assertTrue(live.findViewById(R.id.prompt).isShown());
        assertEquals(app.getString(R.string.play_error), text.getText().toString());
    }

    @Test
    public void aSourceChosenInTheSideMenuGivesWayToTheNextChannelsOwn() throws Exception {
        int cctv1 = channels.indexOf("cctv1"); // 800 and 1300
        live.selectChannel(cctv1);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == cctv1);
        press(KeyEvent.KEYCODE_MENU);
        idle(100);
        live.findViewById(R.id.streamSwitcher).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT); // the other rate of cctv1 plays
        idle(600);
        press(KeyEvent.KEYCODE_BACK);
        int other = (cctv1 + 1) % channels.getChannels().size();
        live.selectChannel(other);
        idle(600);
        await(() -> live.isPlaying() && channels.getCurrentIndex() == other);
        assertTrue(channels.getChannel(other).getStreamList().contains(live.getCurrentStream()));
    }
}
