/*
 * Holds one video's metadata and playback parameters in mutable fields: display text, page, cover
 * and play addresses, candidate URL, tag and header arrays, buffer size, format details and a
 * free-form JSON extras object. Each setter stores its argument as given and each getter returns
 * it, so nothing is validated or converted. Object fields start as null and bufferSize as 0 until
 * set. Arrays and the JSON object are kept by reference, so the caller and this object share them.
 */
package com.android.letv.browser.videoplayer.model;

import org.json.JSONObject;

public class VideoInfo {

    private String title;
    private String subtitle;
    private String pageUrl;
    private String coverUrl;
    private String resolution;
    /**
     * Array setters keep the caller's array itself, so later edits to that array show through the
     * getters; a null stays null.
     */
    private String[] tags;
    private String[] urls;
    private String referer;
    /**
     * A flat String array; nothing here pairs names with values or checks the count.
     */
    private String[] headers;
    private String playUrl;
    /**
     * Defaults to 0 until setBufferSize runs; any int, negatives included, is stored unchanged.
     */
    private int bufferSize;
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String duration;
    private String language;
    private String quality;
    private String codec;
    private String source;
    private String format;
    /**
     * Free-form JSON for values without a field of their own; getExtras returns the same instance
     * that was set.
     */
    private JSONObject extras;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * One chosen address, separate from the urls array; nothing keeps the two in step.
     */
    public void setPlayUrl(String url) {
        this.playUrl = url;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public JSONObject getExtras() {
        return extras;
    }
    
    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }
}
