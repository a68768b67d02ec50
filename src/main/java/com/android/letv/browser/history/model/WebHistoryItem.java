/*
 * Persistent record of one visited page, mapped by litesuits ORM annotations onto the "history"
 * table with a database-assigned key. Besides the stored values it carries display state that
 * WebHistoryModel fills in: a day-bucket number, a heading text and a flag that marks the first
 * item of a day group. The string getters return "" instead of null.
 */
package com.android.letv.browser.history.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("history")
public class WebHistoryItem {
	/**
	 * Filled by the database through AUTO_INCREMENT; the constructor never sets it.
	 */
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	private int primary_id;

	public WebHistoryItem(String title, String url, int visit_count,
			String thumbnail_path, long created_date, long last_visit_date) {
		this.title = title;
		this.url = url;
		this.visit_count = visit_count;
		this.thumbnail_path = thumbnail_path;
		this.created_date = created_date;
		this.last_visit_date = last_visit_date;
	}

	@Column("url")
	private String url;

	@Column("thumbnail_path")
	private String thumbnail_path;

	private String dateTitle;

	@Column("title")
	private String title;

	/**
	 * Last visit time in epoch milliseconds; the model sorts queries on this "date" column and
	 * compares it with local midnight to pick the day bucket.
	 */
	@Column("date")
	private long last_visit_date;

	@Column("visits")
	private int visit_count;

	@Column("created")
	private long created_date;

	/**
	 * True when this item starts a new day group, so the list shows its dateTitle as a heading.
	 */
	private boolean isDateTitle = false;

	public String getUrl() {
		return null == url ? "" : url;
	}

	public String getTitle() {
		return null == title ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumbnail_path(String thumbnail_path) {
		this.thumbnail_path = thumbnail_path;
	}

	public String getThumbnailPath() {
		return null == thumbnail_path ? "" : thumbnail_path;
	}
	
	public int getPrimary_id() {
		return primary_id;
	}

	public int getVisitCount() {
		return visit_count;
	}

	public void setVisitCount(int visitCount) {
		this.visit_count = visitCount;
	}

	public long getCreatDate() {
		return created_date;
	}

	public void setCreateDate(long created_date) {
		this.created_date = created_date;
	}

	public long getLastVisitDate() {
		return last_visit_date;
	}

	public void setLastVisitDate(long last_visit_date) {
		this.last_visit_date = last_visit_date;
	}

	public void setDateTitle(String dateTitle) {
		this.dateTitle = dateTitle;
	}

	public String getDateTitle() {
		return null == dateTitle ? "" : dateTitle;
	}

	public void setIsDateTitle(boolean dateTitle) {
		isDateTitle = dateTitle;
	}

	public boolean getIsDateTitle() {
		return isDateTitle;
	}
	/**
	 * Day bucket written by WebHistoryModel.initData: 1 today, 2 yesterday, 3 earlier.
	 */
	public int sort;
	
}
