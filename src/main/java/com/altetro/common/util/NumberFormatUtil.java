package com.altetro.common.util;

public class NumberFormatUtil {

    /**
     * The number shown for a channel: channel indexes count from 0, numbers typed on the remote
     * from 1, so index 0 is channel "1".
     */
    public static String formatChannelNumber(int index) {
        return String.valueOf(index + 1);
    }
}
