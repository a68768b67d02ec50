package com.altetro.live.category;

import com.altetro.live.channel.Category;
import com.renmetor.livetv.view.ChannelManager;

import java.util.List;

/**
 * The channel menu's category list and the index of the current category, as the channel manager
 * keeps them.
 */
public class CategoryManager {
    private static CategoryManager instance;

    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    public int getCurrentIndex() {
        return ChannelManager.getInstance().getCurrentCategoryIndex();
    }

    public List<Category> getCategories() {
        return ChannelManager.getInstance().getCategories();
    }
}
