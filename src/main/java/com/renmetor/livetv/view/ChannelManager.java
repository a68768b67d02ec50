package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altetro.alibs.log.AppLog;
import com.altetro.live.ChannelActionListener;
import com.altetro.live.ChannelHistory;
import com.altetro.live.ChannelLog;
import com.altetro.live.ChannelsConst;
import com.altetro.live.ChannelsEventListener;
import com.altetro.live.FavoriteManager;
import com.altetro.live.channel.Category;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.LetvChannelData;
import com.altetro.live.data.StreamData;
import com.altetro.live.data.TVChannelData;
import com.altetro.live.shopping.ShoppingChannel;
import com.letv.channels.v0.ChannelEntry;
import com.letv.channels.v0.ChannelsV0Client;
import com.letv.channels.v0.ChannelsV0Client4J;
import com.letv.channels.v0.ChannelsV0ListItem;
import com.letv.channels.v0.OnResponseChannelsV0;
import com.letv.interactprogram.v1.InteractProgramClient;
import com.letv.interactprogram.v1.InteractProgramClient4J;
import com.letv.programs.LetvProgramClient;
import com.letv.programs.LetvProgramClient4J;
import com.renmetor.launcher.desktop.live.channels.ChannelContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The live-TV channel list: the channels of the channel server (sources TV "2", Letv "5"/"7",
 * shopping "2222") in the server's order, followed by the custom channels ("1111") imported from
 * a USB stick or picked by the user. One index space covers both. The list is kept in the
 * launcher's channel provider (tables channel and channel_stream), so a start shows the last
 * list at once; the server's list then replaces it. Also keeps the current, last played and
 * pending channel, and the channel menu's categories.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getSimpleName();

    /** {@link ChannelManagerListener#onDataEvent} type: the channel list changed. */
    public static final int EVENT_LIST_CHANGED = 257;
    /** Number of channels in each hot list of the search page. */
    static final int HOT_COUNT = 10;

    /** Set while a channel up/down switch is under way. */
    public static boolean channelSwitching = false;

    /** Marks the live view as a user of the channel list. */
    public interface ChannelListener {
    }

    public interface ChannelManagerListener {
        void onDataEvent(int type, Object value);

        void onDataReady();

        void onDataReset();
    }

    private static Context appContext;
    private static ChannelManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private final ChannelsV0Client channelsClient = new ChannelsV0Client4J();
    private final LetvProgramClient letvProgramClient = new LetvProgramClient4J();
    private final InteractProgramClient interactProgramClient = new InteractProgramClient4J();

    private final List<ChannelData> serverChannels = new ArrayList<ChannelData>();
    private final List<ChannelData> customChannels = new ArrayList<ChannelData>();
    /** The list entry each server channel came from, by ename (category, heat, recommendation). */
    private final Map<String, ChannelEntry> entries = new LinkedHashMap<String, ChannelEntry>();

    private final List<ChannelListener> channelListeners = new ArrayList<ChannelListener>();
    private final List<ChannelManagerListener> managerListeners = new ArrayList<ChannelManagerListener>();
    private final List<ChannelsEventListener> eventListeners = new ArrayList<ChannelsEventListener>();

    private int currentIndex = -1;
    private String pendingChannelName;
    private String currentCategory;
    private boolean loaded;
    /** Bumped by stop(), so a response asked for before it is dropped. */
    private int generation;

    /**
     * Gives the live data the application context; the live view does it when it is made, the
     * USB loader when it starts.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager(appContext);
            instance.loadChannels();
        }
        return instance;
    }

    private ChannelManager(Context context) {
        prefs = context.getSharedPreferences("live_channels", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- loading

    /**
     * Reads the kept list (LOAD_CHANNELS) and asks the channel server for the current one
     * (REQUEST_CHANNELS when it arrives). Does nothing once done, until stop().
     */
    public void loadChannels() {
        if (loaded) {
            return;
        }
        loaded = true;
        readStore();
        if (!getChannels().isEmpty()) {
            restoreCurrent();
            fireEnd(ChannelsConst.Event.LOAD_CHANNELS);
        }
        requestChannels();
    }

    private void requestChannels() {
        final int asked = generation;
        channelsClient.requestChannels(new OnResponseChannelsV0() {
            @Override
            public void onResponseChannels(Exception error, List<ChannelsV0ListItem> items) {
                if (asked != generation || error != null || items == null) {
                    AppLog.w(TAG, "channel list not taken: " + error);
                    return;
                }
                String current = getCurrentChannelEname();
                serverChannels.clear();
                entries.clear();
                for (ChannelsV0ListItem item : items) {
                    ChannelData channel = createChannel(item.channel);
                    if (item.stream != null) {
                        channel.parseStreamList(item.stream);
                    }
                    if (!channel.hasStream() && !TextUtils.isEmpty(item.streamUrl)) {
                        StreamData sd = new StreamData();
                        sd.tv = item.streamUrl;
                        channel.addStream(sd);
                    }
                    serverChannels.add(channel);
                    entries.put(channel.getEname(), item.channel);
                }
                AppLog.d(TAG, serverChannels.size() + " channels from the server");
                writeStore();
                if (current != null && indexOf(current) >= 0) {
                    currentIndex = indexOf(current);
                } else {
                    restoreCurrent();
                }
                fireListChanged();
                fireEnd(ChannelsConst.Event.REQUEST_CHANNELS);
            }
        });
    }

    /**
     * Ends the current load (UPDATE_CHANNEL_LIST): a channel list still on its way is dropped and
     * the next loadChannels() reads and asks again.
     */
    public void stop() {
        generation++;
        loaded = false;
    }

    public boolean isReady() {
        return !getChannels().isEmpty();
    }

    /**
     * A channel entry as ChannelData, by its source id, with the program client of its kind.
     */
    private ChannelData createChannel(ChannelEntry entry) {
        ChannelData channel;
        if (entry.isTV()) {
            TVChannelData tv = new TVChannelData(entry.channel_ename, entry.channelName);
            tv.id = entry.tvId;
            tv.mountProgramClient(interactProgramClient);
            channel = tv;
        } else if (entry.isLetv()) {
            LetvChannelData letv = new LetvChannelData(entry.channelId, entry.channel_ename, entry.channelName,
                    entry.watermarkUrl);
            letv.mountProgramClient(letvProgramClient);
            channel = letv;
        } else if (ChannelEntry.SOURCEID_SHOPPING.equals(entry.sourceId)) {
            channel = new ShoppingChannel(entry.channel_ename, entry.channelName, entry.urlToGetStream);
        } else if (entry.isCustom()) {
            channel = new CustomChannel(entry.channelName);
        } else {
            channel = new GeneralChannel(entry.channel_ename, entry.channelName);
        }
        if (channel.watermark == null) {
            channel.watermark = entry.watermarkUrl;
        }
        channel.beginTimeMillis = entry.beginTimeMillis;
        channel.ch = entry.ch;
        return channel;
    }

    // ---------------------------------------------------------------- store (channel provider)

    private void readStore() {
        ContentResolver resolver = appContext.getContentResolver();
        Map<String, List<StreamData>> streams = new LinkedHashMap<String, List<StreamData>>();
        Cursor c = resolver.query(ChannelContract.CONTENT_URI_CHANNEL_STREAM, null, null, null, "stream_id ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    StreamData sd = new StreamData();
                    sd.ename = string(c, "channelEname");
                    sd.rate = string(c, "rate");
                    sd.rate_type = string(c, "rate_type");
                    sd.rate_name = string(c, "rate_name");
                    sd.stream_name = string(c, "stream_name");
                    sd.shield = string(c, "shield");
                    sd.tv = string(c, "tv");
                    sd.pc = string(c, "pc");
                    sd.phone = string(c, "phone");
                    List<StreamData> list = streams.get(sd.ename);
                    if (list == null) {
                        list = new ArrayList<StreamData>();
                        streams.put(sd.ename, list);
                    }
                    list.add(sd);
                }
            } finally {
                c.close();
            }
        }
        serverChannels.clear();
        customChannels.clear();
        entries.clear();
        c = resolver.query(ChannelContract.CONTENT_URI_CHANNELS, null, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ChannelEntry entry = new ChannelEntry();
                    entry.channel_ename = string(c, "channel_ename");
                    entry.channelName = string(c, "channelName");
                    entry.sourceId = string(c, "sourceId");
                    entry.watermarkUrl = string(c, "watermarkUrl");
                    entry.type = string(c, "type");
                    entry.channelClass = string(c, "category");
                    entry.memory = string(c, "memory");
                    entry.isRecommend = c.getInt(c.getColumnIndex("isRecommend"));
                    entry.beginTime = string(c, "beginTime");
                    entry.parseBeginTime();
                    Integer id = integer(string(c, "channelId"));
                    if (entry.isTV()) {
                        entry.tvId = id;
                    } else {
                        entry.channelId = id;
                    }
                    ChannelData channel = createChannel(entry);
                    List<StreamData> list = streams.get(channel.getEname());
                    if (list != null) {
                        channel.addStreamList(list);
                    }
                    if (channel instanceof CustomChannel) {
                        customChannels.add(channel);
                    } else {
                        serverChannels.add(channel);
                        entries.put(channel.getEname(), entry);
                    }
                }
            } finally {
                c.close();
            }
        }
        noteCategoryNames();
    }

    /**
     * Rewrites the channel and channel_stream tables with the whole list: server channels first,
     * then the custom ones.
     */
    private void writeStore() {
        ContentResolver resolver = appContext.getContentResolver();
        resolver.delete(ChannelContract.CONTENT_URI_CHANNEL_STREAM, null, null);
        resolver.delete(ChannelContract.CONTENT_URI_CHANNELS, null, null);
        List<ChannelData> all = getChannels();
        for (int i = 0; i < all.size(); i++) {
            ChannelData channel = all.get(i);
            ChannelEntry entry = entries.get(channel.getEname());
            ContentValues values = new ContentValues();
            values.put("numericKeys", i);
            values.put("channelId", channel.getId());
            values.put("channelName", channel.title);
            values.put("channel_ename", channel.getEname());
            values.put("watermarkUrl", channel.watermark);
            if (entry != null) {
                values.put("sourceId", entry.sourceId);
                values.put("type", entry.type);
                values.put("category", entry.channelClass);
                values.put("memory", entry.memory);
                values.put("isRecommend", entry.isRecommend);
                values.put("beginTime", entry.beginTime);
                values.put("streamUrl", entry.streamUrl);
            } else {
                values.put("sourceId", ChannelEntry.SOURCEID_CUSTOM);
            }
            resolver.insert(ChannelContract.CONTENT_URI_CHANNELS, values);
            for (StreamData sd : channel.getStreamList()) {
                ContentValues sv = new ContentValues();
                sv.put("channelEname", channel.getEname());
                sv.put("channelId", channel.getId());
                sv.put("rate", sd.rate);
                sv.put("rate_type", sd.rate_type);
                sv.put("rate_name", sd.rate_name);
                sv.put("stream_name", sd.stream_name);
                sv.put("shield", sd.shield);
                sv.put("tv", sd.tv);
                sv.put("pc", sd.pc);
                sv.put("phone", sd.phone);
                resolver.insert(ChannelContract.CONTENT_URI_CHANNEL_STREAM, sv);
            }
        }
        noteCategoryNames();
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i >= 0 ? c.getString(i) : null;
    }

    private static Integer integer(String s) {
        try {
            return s != null ? Integer.valueOf(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- the list

    /** All channels: the server's, then the custom ones. */
    public List<ChannelData> getChannels() {
        List<ChannelData> all = new ArrayList<ChannelData>(serverChannels);
        all.addAll(customChannels);
        return all;
    }

    public List<ChannelData> getAllChannels() {
        return getChannels();
    }

    public ChannelData getChannel(int index) {
        List<ChannelData> all = getChannels();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    public ChannelData getChannelData(int index) {
        return getChannel(index);
    }

    public ChannelData getChannel(String ename) {
        return getChannel(indexOf(ename));
    }

    public boolean hasChannel(int index) {
        return getChannel(index) != null;
    }

    public String getChannelEname(int index) {
        ChannelData channel = getChannel(index);
        return channel != null ? channel.getEname() : null;
    }

    /** Index of the channel with this ename in getChannels(); -1 if there is none. */
    public int indexOf(String ename) {
        if (ename != null) {
            List<ChannelData> all = getChannels();
            for (int i = 0; i < all.size(); i++) {
                if (ename.equals(all.get(i).getEname())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getChannelIndex(String ename) {
        return indexOf(ename);
    }

    public List<StreamData> getStreamList(String ename) {
        ChannelData channel = getChannel(ename);
        return channel != null ? channel.getStreamList() : null;
    }

    // ---------------------------------------------------------------- current, last, pending

    public ChannelData getCurrentChannel() {
        return getChannel(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentChannelIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (hasChannel(index)) {
            currentIndex = index;
        }
    }

    public String getCurrentChannelId() {
        ChannelData channel = getCurrentChannel();
        return channel != null ? channel.getId() : null;
    }

    public String getCurrentChannelEname() {
        ChannelData channel = getCurrentChannel();
        return channel != null ? channel.getEname() : null;
    }

    public int getNextIndex() {
        int size = getChannels().size();
        return size == 0 ? -1 : (currentIndex + 1) % size;
    }

    public int getPreviousIndex() {
        int size = getChannels().size();
        return size == 0 ? -1 : (currentIndex - 1 + size) % size;
    }

    /**
     * The ename of the channel played last (kept across starts); the first channel until one was
     * played, or when the one played last is no longer in the list.
     */
    public String getLastChannelName() {
        String last = prefs.getString("last_channel", null);
        if (indexOf(last) >= 0) {
            return last;
        }
        ChannelData first = getChannel(0);
        return first != null ? first.getEname() : "";
    }

    public ChannelData getLastChannel() {
        return getChannel(getLastChannelName());
    }

    /** Called when the channel at index starts playing: it becomes the last played channel. */
    public void onChannelPlayed(int index) {
        ChannelData channel = getChannel(index);
        if (channel != null) {
            prefs.edit().putString("last_channel", channel.getEname()).apply();
            if (channel.getEname().equals(pendingChannelName)) {
                pendingChannelName = null;
            }
        }
    }

    /**
     * Asks for the channel with this ename to be played next (the launcher's switch-channel
     * command, a typed number); it stays pending until it plays.
     */
    public void selectChannel(String ename) {
        if (indexOf(ename) >= 0) {
            pendingChannelName = ename;
        }
    }

    public void updateChannel(String ename) {
        selectChannel(ename);
    }

    public String getPendingChannelName() {
        return pendingChannelName;
    }

    public int getPendingIndex() {
        return indexOf(pendingChannelName);
    }

    /** The pending channel, else the current one. */
    public ChannelData getSelectedChannel() {
        ChannelData pending = getChannel(pendingChannelName);
        return pending != null ? pending : getCurrentChannel();
    }

    public ChannelData getFocusedChannel() {
        return getSelectedChannel();
    }

    private void restoreCurrent() {
        currentIndex = indexOf(getLastChannelName());
    }

    /** Adaptive rate has nothing to choose from when the current channel has one stream. */
    public boolean isRateFixed() {
        ChannelData channel = getCurrentChannel();
        return channel == null || channel.getStreamList().size() < 2;
    }

    /** The current channel plays a source of the user's own (custom channel). */
    public boolean isLocalSource() {
        return getCurrentChannel() instanceof CustomChannel;
    }

    // ---------------------------------------------------------------- categories

    /** Search, history, favourites, the channel list's categories in order, custom. */
    public List<Category> getCategories() {
        List<Category> list = new ArrayList<Category>();
        list.add(new Category(Category.SEARCH, Category.typeNames.get(Category.SEARCH)));
        list.add(new Category(Category.HISTORY, Category.typeNames.get(Category.HISTORY)));
        list.add(new Category(Category.FAVORITE, Category.typeNames.get(Category.FAVORITE)));
        List<String> types = new ArrayList<String>();
        for (ChannelEntry entry : entries.values()) {
            if (!TextUtils.isEmpty(entry.type) && !types.contains(entry.type)) {
                types.add(entry.type);
                list.add(new Category(entry.type, Category.typeNames.get(entry.type)));
            }
        }
        list.add(new Category(Category.CUSTOM, Category.typeNames.get(Category.CUSTOM)));
        return list;
    }

    private void noteCategoryNames() {
        for (ChannelEntry entry : entries.values()) {
            if (!TextUtils.isEmpty(entry.type)) {
                Category.typeNames.put(entry.type, entry.channelClass != null ? entry.channelClass : entry.type);
            }
        }
    }

    /** The category of a channel: "5" for a custom channel, else its type in the list; "" if none. */
    public String getCategory(ChannelData channel) {
        if (channel == null) {
            return "";
        }
        if (channel instanceof CustomChannel) {
            return Category.CUSTOM;
        }
        ChannelEntry entry = entries.get(channel.getEname());
        return entry != null && entry.type != null ? entry.type : "";
    }

    /** The menu's category; until one is set, the current channel's. */
    public String getCurrentCategory() {
        return currentCategory != null ? currentCategory : getCategory(getCurrentChannel());
    }

    public void setCurrentCategory(String category) {
        currentCategory = category;
    }

    public int getCategoryIndex(String category) {
        List<Category> list = getCategories();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type.equals(category)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentCategoryIndex() {
        return getCategoryIndex(getCurrentCategory());
    }

    /**
     * The channels of a category: "1" watched (last first), "2" favourites (in the order added),
     * "5" custom, "3" (search) none, else the channels of that type in list order.
     */
    public List<ChannelData> getChannels(String category) {
        List<ChannelData> list = new ArrayList<ChannelData>();
        if (Category.HISTORY.equals(category)) {
            addByEname(list, ChannelHistory.getInstance().getChannelEnames());
        } else if (Category.FAVORITE.equals(category)) {
            addByEname(list, FavoriteManager.getInstance().getFavorites());
        } else if (Category.CUSTOM.equals(category)) {
            list.addAll(customChannels);
        } else if (category != null && !Category.SEARCH.equals(category)) {
            for (ChannelData channel : serverChannels) {
                if (category.equals(getCategory(channel))) {
                    list.add(channel);
                }
            }
        }
        return list;
    }

    private void addByEname(List<ChannelData> list, Iterable<String> enames) {
        for (String ename : enames) {
            ChannelData channel = getChannel(ename);
            if (channel != null) {
                list.add(channel);
            }
        }
    }

    public boolean containsChannel(String category, ChannelData channel) {
        return getChannelPosition(channel, category) >= 0;
    }

    /** Position of the channel in its category's list; -1 if it is not there. */
    public int getChannelPosition(ChannelData channel, String category) {
        if (channel != null) {
            List<ChannelData> list = getChannels(category);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEname().equals(channel.getEname())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getChannelCount(String category) {
        return getChannels(category).size();
    }

    public int getCollectionCount(String category) {
        return getChannelCount(category);
    }

    /** Number of channels the favourites grid offers: all of them. */
    public int getFavoriteTotal() {
        return getChannels().size();
    }

    /**
     * A hot list of the search page: mode 0 the most watched by everyone (the list's heat), 1 the
     * recommended channels, 2 the channels played most on this set; HOT_COUNT at most.
     */
    public List<ChannelData> getHotChannels(int mode) {
        List<ChannelData> list = new ArrayList<ChannelData>();
        if (mode == 1) {
            for (ChannelData channel : serverChannels) {
                ChannelEntry entry = entries.get(channel.getEname());
                if (entry != null && entry.isRecommend == 1) {
                    list.add(channel);
                }
            }
        } else if (mode == 2) {
            final ChannelLog log = ChannelLog.getInstance();
            for (ChannelData channel : getChannels()) {
                if (log.getPlayCount(channel.getEname()) > 0) {
                    list.add(channel);
                }
            }
            Collections.sort(list, new Comparator<ChannelData>() {
                @Override
                public int compare(ChannelData a, ChannelData b) {
                    return log.getPlayCount(b.getEname()) - log.getPlayCount(a.getEname());
                }
            });
        } else {
            list.addAll(serverChannels);
            Collections.sort(list, new Comparator<ChannelData>() {
                @Override
                public int compare(ChannelData a, ChannelData b) {
                    return heat(b) - heat(a);
                }
            });
        }
        return list.size() > HOT_COUNT ? new ArrayList<ChannelData>(list.subList(0, HOT_COUNT)) : list;
    }

    private int heat(ChannelData channel) {
        ChannelEntry entry = entries.get(channel.getEname());
        Integer heat = entry != null ? integer(entry.memory) : null;
        return heat != null ? heat : 0;
    }

    // ---------------------------------------------------------------- custom channels

    public List<String> getCustomChannelEnames() {
        List<String> enames = new ArrayList<String>();
        for (ChannelData channel : customChannels) {
            enames.add(channel.getEname());
        }
        return enames;
    }

    /**
     * Adds the channels to the custom channels (a channel with the same ename is replaced) and
     * keeps the list. Safe to call from any thread; the list changes on the main thread.
     */
    public void saveCustomChannels(final Map<String, ChannelData> channels) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (ChannelData channel : channels.values()) {
                    ChannelData custom = channel;
                    if (!(channel instanceof CustomChannel)) {
                        CustomChannel made = new CustomChannel(channel.title);
                        made.addStreamList(channel.getStreamList());
                        custom = made;
                    }
                    int i = indexOfCustom(custom.getEname());
                    if (i >= 0) {
                        customChannels.set(i, custom);
                    } else {
                        customChannels.add(custom);
                    }
                }
                saveCustomChannels();
            }
        });
    }

    /** The channels read from a USB stick. */
    public void saveChannels(Map<String, ChannelData> channels) {
        saveCustomChannels(channels);
    }

    /** Keeps the custom channels as they are now (e.g. after one of their streams was removed). */
    public void saveCustomChannels() {
        writeStore();
        fireListChanged();
    }

    public void removeCustomChannel(final String ename, final ChannelActionListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String current = getCurrentChannelEname();
                int i = indexOfCustom(ename);
                if (i >= 0) {
                    customChannels.remove(i);
                }
                keepCurrent(current);
                saveCustomChannels();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    public void removeAllCustomChannels(final ChannelActionListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String current = getCurrentChannelEname();
                customChannels.clear();
                keepCurrent(current);
                saveCustomChannels();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    private int indexOfCustom(String ename) {
        for (int i = 0; i < customChannels.size(); i++) {
            if (customChannels.get(i).getEname().equals(ename)) {
                return i;
            }
        }
        return -1;
    }

    /** After a removal the current channel keeps its index if it is still there, else the first. */
    private void keepCurrent(String ename) {
        int i = indexOf(ename);
        currentIndex = i >= 0 ? i : (getChannels().isEmpty() ? -1 : 0);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    // ---------------------------------------------------------------- listeners

    public synchronized void addListener(ChannelListener l) {
        if (!channelListeners.contains(l)) {
            channelListeners.add(l);
        }
    }

    public synchronized void removeListener(ChannelListener l) {
        channelListeners.remove(l);
    }

    public synchronized void addListener(ChannelManagerListener l) {
        if (!managerListeners.contains(l)) {
            managerListeners.add(l);
        }
    }

    public synchronized void removeListener(ChannelManagerListener l) {
        managerListeners.remove(l);
    }

    public synchronized void addChannelsListener(ChannelsEventListener l) {
        if (!eventListeners.contains(l)) {
            eventListeners.add(l);
        }
    }

    public synchronized void removeChannelsListener(ChannelsEventListener l) {
        eventListeners.remove(l);
    }

    private void fireEnd(ChannelsConst.Event event) {
        List<ChannelsEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<ChannelsEventListener>(eventListeners);
        }
        for (ChannelsEventListener l : copy) {
            l.onEnd(event, getChannels().size());
        }
    }

    private void fireListChanged() {
        List<ChannelManagerListener> copy;
        synchronized (this) {
            copy = new ArrayList<ChannelManagerListener>(managerListeners);
        }
        for (ChannelManagerListener l : copy) {
            l.onDataEvent(EVENT_LIST_CHANGED, null);
            l.onDataReady();
        }
    }
}
