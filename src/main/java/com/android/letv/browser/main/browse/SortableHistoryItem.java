/*
 * Holds one history entry's title, URL, thumbnail path, order, priority and visit count. Its
 * natural ordering compares priority alone, so sorting a list of these puts the lowest priority
 * first.
 */
package com.android.letv.browser.main.browse;

public class SortableHistoryItem implements Comparable {
    private String title;
    private String url;
    private String thumbnailPath;
    public int order;
    private int priority;
    private int visitCount;

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when another is not a SortableHistoryItem, and a null
        // argument fails when its priority is read.
        return compareByPriority((SortableHistoryItem) another);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnail) {
        this.thumbnailPath = thumbnail;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public int compareByPriority(SortableHistoryItem other) {
        // Returns exactly 1, -1 or 0. For example, priorities 3 against 5 give -1, and 5 against 5
        // give 0.
        return getPriority() > other.getPriority() ? 1 : (getPriority() < other.getPriority() ? -1 : 0);
    }

}
