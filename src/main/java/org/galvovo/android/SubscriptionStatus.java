package org.galvovo.android;

/**
 * Holds a subscription's url, action, status and timestamp, with no setters. The key constants use
 * the same strings as Subscription's, so TIMESTAMP reads the "time" entry.
 */
public class SubscriptionStatus {
    public static final String URL = "url";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String TIMESTAMP = "time";

    private String mUrl;
    private String mAction;
    private String mStatus;
    /**
     * The value is in milliseconds, like the time the filter-change callback stores.
     */
    private long mTimestamp;

    public SubscriptionStatus(String url, String action, String status, long timestamp) {
        mUrl = url;
        mAction = action;
        mStatus = status;
        mTimestamp = timestamp;
    }

    public String getUrl() { return mUrl; }

    public String getAction() { return mAction; }

    public String getStatus() { return mStatus; }

    public long getTimestamp() { return mTimestamp; }
}
