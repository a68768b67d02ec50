package com.altetro.live;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.altetro.alibs.log.AppLog;
import com.renmetor.launcher.desktop.live.channels.ChannelContract;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The favourite channels (category "2") by ename, kept in the channel_collection table of the
 * launcher's channel provider.
 */
public class FavoriteManager {
    private static final String TAG = FavoriteManager.class.getSimpleName();

    /**
     * Hears favourite changes. The live view uses onFavoriteLoaded/onFavoriteChanged, the
     * favourite layouts onFavoriteAdded/onFavoriteRemoved; each change reaches both sets.
     */
    public static abstract class FavoriteListener {
        public void onFavoriteLoaded(String keys) {
        }

        public void onFavoriteChanged(String ename) {
        }

        public void onFavoriteAdded(String ename) {
        }

        public void onFavoriteRemoved(String ename) {
        }
    }

    private static FavoriteManager instance;

    private final Context context;
    private final Set<String> favorites = new LinkedHashSet<String>();
    private final List<FavoriteListener> listeners = new ArrayList<FavoriteListener>();

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager(ChannelManager.getContext());
        }
        return instance;
    }

    private FavoriteManager(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        Cursor c = context.getContentResolver().query(ChannelContract.CONTENT_URI_CHANNEL_COLLECTION,
                null, null, null, "collection_id ASC");
        if (c != null) {
            try {
                int col = c.getColumnIndex("channel_ename");
                while (c.moveToNext()) {
                    favorites.add(c.getString(col));
                }
            } finally {
                c.close();
            }
        }
        AppLog.d(TAG, "loaded " + favorites);
        notifyLoaded();
    }

    // One list behind all three registrations, so the live view and the favourite layouts no
    // longer replace each other's listener.
    public void setListener(FavoriteListener l) {
        addListener(l);
        if (l != null) {
            String keys;
            synchronized (this) {
                keys = TextUtils.join(",", favorites);
            }
            l.onFavoriteLoaded(keys);
        }
    }

    public void setFavoriteListener(FavoriteListener l) {
        addListener(l);
    }

    public synchronized void addListener(FavoriteListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(FavoriteListener l) {
        listeners.remove(l);
    }

    public synchronized boolean isFavorite(String ename) {
        return ename != null && favorites.contains(ename);
    }

    public synchronized Collection<String> getFavorites() {
        return new ArrayList<String>(favorites);
    }

    public void addFavorite(String ename) {
        if (TextUtils.isEmpty(ename)) {
            return;
        }
        synchronized (this) {
            if (!favorites.add(ename)) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("channelEname", ename);
        values.put("channelId", channelId(ename));
        context.getContentResolver().insert(ChannelContract.CONTENT_URI_CHANNEL_COLLECTION, values);
        for (FavoriteListener l : listeners()) {
            l.onFavoriteAdded(ename);
            l.onFavoriteChanged(ename);
        }
    }

    public void removeFavorite(String ename) {
        synchronized (this) {
            if (ename == null || !favorites.remove(ename)) {
                return;
            }
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ChannelContract.CONTENT_URI_CHANNEL_COLLECTION, "channelEname=?", new String[] { ename });
        for (FavoriteListener l : listeners()) {
            l.onFavoriteRemoved(ename);
            l.onFavoriteChanged(ename);
        }
    }

    private void notifyLoaded() {
        String keys = TextUtils.join(",", favorites);
        for (FavoriteListener l : listeners()) {
            l.onFavoriteLoaded(keys);
        }
    }

    private synchronized List<FavoriteListener> listeners() {
        return new ArrayList<FavoriteListener>(listeners);
    }

    private static String channelId(String ename) {
        com.altetro.live.data.ChannelData channel = ChannelManager.getInstance().getChannel(ename);
        return channel != null ? channel.getId() : null;
    }
}
