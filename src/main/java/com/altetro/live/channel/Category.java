package com.altetro.live.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of the channel menu's category list: its id (type) and its name.
 */
public class Category {
    public static final String HISTORY = "1";
    public static final String FAVORITE = "2";
    public static final String SEARCH = "3";
    public static final String CUSTOM = "5";

    /**
     * Category names by id: the fixed ones, and those of the channel list's categories as they
     * are loaded.
     */
    public static final Map<String, String> typeNames = new HashMap<String, String>();
    static {
        typeNames.put(HISTORY, "历史");
        typeNames.put(FAVORITE, "收藏");
        typeNames.put(SEARCH, "搜索");
        typeNames.put(CUSTOM, "自定义");
    }

    public String type;
    public String name;

    public Category(String type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type + ":" + name;
    }
}
