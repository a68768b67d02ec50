package com.renmetor.launcher.desktop.live;

/**
 * One step of a watermark play list: where (percent), how long shown and hidden, for which TV, and
 * the picture.
 */
public class WaterMarkItem {
    public String percent;
    public String displayDuration;
    public String hiddenDuration;
    public String tv;
    public String title;
    public String imageUrl;
}
