package com.altetro.live.manager;

import com.altetro.live.data.ChannelData;
import com.renmetor.livetv.view.ChannelManager;

/**
 * The channel menu's mode, which is its current category, as the channel manager keeps it.
 */
public class LiveDataManager {
    private static LiveDataManager instance;

    public static synchronized LiveDataManager getInstance() {
        if (instance == null) {
            instance = new LiveDataManager();
        }
        return instance;
    }

    public String getCurrentMode() {
        return ChannelManager.getInstance().getCurrentCategory();
    }

    public void setCurrentMode(String mode) {
        ChannelManager.getInstance().setCurrentCategory(mode);
    }

    /**
     * The mode a channel is found in: its category.
     */
    public String getDefaultMode(ChannelData channel) {
        return ChannelManager.getInstance().getCategory(channel);
    }
}
