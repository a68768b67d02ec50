package com.android.letv.browser.bookmark.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Persisted as the "bookmark" table, one row per url; the string getters return an empty string
 * rather than null. type is the bookmark type id (11 = web page).
 */
@Table("bookmark")
public class BookmarkItem {
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	private int primary_id;

	@Column("url")
	private String url;

	@Column("title")
	private String title;

	@Column("host")
	private String host;

	@Column("type")
	private int type;

	@Column("thumbnail")
	private String thumbnail;

	/** Time the bookmark was made, in milliseconds; the bookmarks screen shows newest first. */
	@Column("created")
	private long created_date;

	public BookmarkItem(String url, String title, String host, int type, String thumbnail) {
		this.url = url;
		this.title = title;
		this.host = host;
		this.type = type;
		this.thumbnail = thumbnail;
		this.created_date = System.currentTimeMillis();
	}

	public String getUrl() {
		return null == url ? "" : url;
	}

	public String getTitle() {
		return null == title ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getThumbnail() {
		return null == thumbnail ? "" : thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
