package com.renmetor.common.channel;

import android.content.Context;
import android.text.TextUtils;

import com.altetro.alibs.log.AppLog;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;
import com.android.letv.browser.common.utils.FileManager;
import com.renmetor.launcher.receiver.ChannelLoadListener;
import com.renmetor.livetv.view.ChannelManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the channel lists of a mounted stick (tv.txt or *.tv, as FileManager finds them) into
 * custom channels and hands them to the listener, unless cancelled. A list has one channel per
 * line, "name,url": several urls of one channel are separated by '#', or the name comes again on
 * another line; each url is a source of the channel. Blank lines, lines starting with '#' and
 * group lines ("name,#genre#") are skipped.
 */
public class ChannelLoaderThread extends Thread {
    private static final String TAG = ChannelLoaderThread.class.getSimpleName();

    private final String mountUri;
    private final ChannelLoadListener listener;
    private volatile boolean cancelled;

    public ChannelLoaderThread(Context context, String mountUri, ChannelLoadListener listener) {
        super(TAG);
        ChannelManager.init(context);
        this.mountUri = mountUri;
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        FileManager files = FileManager.getInstance();
        files.setmSDCardPath(mountUri);
        Map<String, ChannelData> channels = new LinkedHashMap<String, ChannelData>();
        for (File file : files.getChannelFiles()) {
            if (cancelled) {
                return;
            }
            try {
                read(file, channels);
            } catch (IOException e) {
                AppLog.w(TAG, "cannot read " + file + ": " + e);
            }
        }
        AppLog.d(TAG, channels.size() + " channels on " + mountUri);
        if (!cancelled && listener != null) {
            listener.onChannelsLoaded(channels);
        }
    }

    private void read(File file, Map<String, ChannelData> channels) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null && !cancelled) {
                line = line.replace("\uFEFF", "").trim();
                int comma = line.indexOf(',');
                if (line.startsWith("#") || comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                String urls = line.substring(comma + 1).trim();
                if (urls.startsWith("#") || TextUtils.isEmpty(name)) {
                    continue;
                }
                String ename = CustomChannel.genEname(name);
                CustomChannel channel = (CustomChannel) channels.get(ename);
                if (channel == null) {
                    channel = new CustomChannel(name);
                    channels.put(ename, channel);
                }
                for (String url : urls.split("#")) {
                    if (!TextUtils.isEmpty(url.trim())) {
                        StreamData stream = new StreamData();
                        stream.tv = url.trim();
                        stream.ename = ename;
                        stream.stream_name = name;
                        // sources are told apart by their rate: 1, 2, ...
                        stream.rate = String.valueOf(channel.getStreamList().size() + 1);
                        channel.add(stream);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }
}
