package com.altetro.live.config;

import com.altetro.live.data.ChannelData;
import com.renmetor.livetv.view.ChannelManager;

/**
 * The current category of the channel menu and the category of a channel, as the channel manager
 * keeps them.
 */
public class CategoryConfig {
    private static CategoryConfig instance;

    public static synchronized CategoryConfig getInstance() {
        if (instance == null) {
            instance = new CategoryConfig();
        }
        return instance;
    }

    public String getCurrentCategory() {
        return ChannelManager.getInstance().getCurrentCategory();
    }

    public String getCategory(ChannelData channel) {
        return ChannelManager.getInstance().getCategory(channel);
    }
}
