package com.android.letv.browser.common.modules.uuloop.model;

/**
 * One ad of a slot as the bid reply gives it: the image (url, md5), the bid and impression ids and the impression notice url.
 */
public class ImageAd {
    private String id;
    private String bid;
    private String impid;
    private String url;
    private String md5;
    private String feedBackUrl;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getImpid() {
        return impid;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    public void setFeedBackUrl(String feedBackUrl) {
        this.feedBackUrl = feedBackUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ImageAd{" + "id=" + id + ", bid=" + bid + ", impid=" + impid + ", url=" + url + ", md5=" + md5 + ", feedBackUrl=" + feedBackUrl + ", type=" + type + "}";
    }
}
