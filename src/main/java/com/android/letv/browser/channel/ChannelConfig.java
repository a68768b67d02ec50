package com.android.letv.browser.channel;

import com.android.letv.browser.R;
import com.android.letv.browser.main.browse.SortableHistoryItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The distribution channel this build is for. A non-default channel puts its own store cards in
 * the Browse page's slots slotIndexes (card sequence = slot + 1).
 */
public class ChannelConfig {

    public static final String DEFAULT_CHANNEL = "default";

    /**
     * The channel of this build.
     */
    private static final String CHANNEL_NAME = DEFAULT_CHANNEL;

    public static final int[] slotIndexes = {0, 1, 2};

    public static String getChannelName() {
        return CHANNEL_NAME;
    }

    public static String getChannelId() {
        return CHANNEL_NAME;
    }

    public static boolean isDefaultChannel() {
        return DEFAULT_CHANNEL.equals(CHANNEL_NAME);
    }

    public static Collection<Integer> getReplacedSequences() {
        Collection<Integer> sequences = new ArrayList<Integer>();
        for (int slot : slotIndexes) {
            sequences.add(slot + 1);
        }
        return sequences;
    }

    /**
     * A card shown by the channel's icon (no thumbnail; 0 = the channel has no icon), at the given
     * slot.
     */
    private static SortableHistoryItem item(int slot, int iconResId) {
        SortableHistoryItem item = new SortableHistoryItem();
        item.setPriority(slotIndexes[slot] + 1);
        item.setOrder(iconResId);
        return item;
    }

    public static SortableHistoryItem getShafaFirstItem() {
        return item(0, R.drawable.shafa);
    }

    public static SortableHistoryItem getDangbeiFirstItem() {
        return item(0, R.drawable.dangbei);
    }

    public static SortableHistoryItem getAijiaFirstItem() {
        return item(0, R.drawable.aijia);
    }

    public static SortableHistoryItem getQipoFirstItem() {
        return item(0, R.drawable.qipo);
    }

    public static SortableHistoryItem getHuanshangdianFirstItem() {
        return item(0, R.drawable.huanshangdian);
    }

    public static SortableHistoryItem getDuoleshichangFirstItem() {
        return item(0, R.drawable.duoleshichang);
    }

    public static SortableHistoryItem getZhuoyingFirstItem() {
        return item(0, 0);
    }

    public static SortableHistoryItem getHuanshangdianSecondItem() {
        return item(1, R.drawable.huanshangdian);
    }

    public static SortableHistoryItem getDangbeiSecondItem() {
        return item(1, R.drawable.dangbei);
    }

    public static SortableHistoryItem getDefaultSecondItem() {
        return item(1, 0);
    }

    public static SortableHistoryItem getDangbeiThirdItem() {
        return item(2, R.drawable.dangbei);
    }

    public static SortableHistoryItem getDefaultThirdItem() {
        return item(2, 0);
    }
}
