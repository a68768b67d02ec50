package com.renmetor.livetv.search;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A channel picked from the search results, kept in the app's database ("channel_search"); the
 * search page lists them newest first by modify_time.
 */
@Table("channel_search")
public class ChannelSearchHistory {
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	private int id;

	@Column("channel_title")
	private String channelTitle;

	@Column("channel_ename")
	private String channelEname;

	@Column("modify_time")
	private String modifyTime;

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getChannelEname() {
		return channelEname;
	}

	public void setChannelEname(String channelEname) {
		this.channelEname = channelEname;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
