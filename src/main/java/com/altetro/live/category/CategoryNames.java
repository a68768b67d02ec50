package com.altetro.live.category;

import com.altetro.live.channel.Category;

import java.util.Map;

/**
 * Category names by id; the same map as {@link Category#typeNames}.
 */
public class CategoryNames {
    public static final Map<String, String> NAMES = Category.typeNames;
}
