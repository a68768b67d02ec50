package com.altetro.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altetro.live.data.ChannelData;
import com.renmetor.launcher.desktop.live.channels.ChannelContract;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The watched channels (category "1"), newest first, kept in the channel_history table of the
 * launcher's channel provider. A channel appears once; the list keeps the last MAX_SIZE.
 */
public class ChannelHistory {
    static final int MAX_SIZE = 20;

    private static ChannelHistory instance;

    private final Context context;

    public static synchronized ChannelHistory getInstance() {
        if (instance == null) {
            instance = new ChannelHistory(ChannelManager.getContext());
        }
        return instance;
    }

    private ChannelHistory(Context context) {
        this.context = context;
    }

    public void addChannel(String ename) {
        if (ename == null) {
            return;
        }
        context.getContentResolver().delete(ChannelContract.CONTENT_URI_CHANNEL_HISTORY,
                "channelEname=?", new String[] { ename });
        ContentValues values = new ContentValues();
        ChannelData channel = ChannelManager.getInstance().getChannel(ename);
        values.put("channelEname", ename);
        values.put("channelId", channel != null ? channel.getId() : null);
        values.put("showtime", System.currentTimeMillis());
        context.getContentResolver().insert(ChannelContract.CONTENT_URI_CHANNEL_HISTORY, values);
        List<String> enames = getChannelEnames();
        for (int i = MAX_SIZE; i < enames.size(); i++) {
            context.getContentResolver().delete(ChannelContract.CONTENT_URI_CHANNEL_HISTORY,
                    "channelEname=?", new String[] { enames.get(i) });
        }
    }

    /**
     * Enames of the watched channels, the last watched first.
     */
    public List<String> getChannelEnames() {
        List<String> enames = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(ChannelContract.CONTENT_URI_CHANNEL_HISTORY,
                null, null, null, null);
        if (c != null) {
            try {
                int col = c.getColumnIndex("channel_ename");
                while (c.moveToNext()) {
                    enames.add(c.getString(col));
                }
            } finally {
                c.close();
            }
        }
        return enames;
    }
}
