/*
 * A serializable record of a booked program, linked to its channel by ename. Start and end are
 * held in milliseconds and formatted through ProgramUtil.formatTime for the getters and toString.
 */
package com.altetro.live.data;

import com.altetro.live.parser.ProgramUtil;

import java.io.Serializable;

public class OrderProgramData implements Serializable {

	// 频道ename
	public String channelEname;
	// 节目标题
	public String programTitle;

	// 节目开始时间
	public long programBeginTimeMs;

	// 节目结束时间
	public long programEndTimeMs;

	// 节目ename
	public String programEname;
	
	public String getProgramBeginTime() {
		return ProgramUtil.formatTime(programBeginTimeMs);
	}

	public String getProgramEndTime() {
		return ProgramUtil.formatTime(programEndTimeMs);
	}

	@Override
	public String toString() {
		return channelEname + "-" + getProgramBeginTime() + "-" + getProgramEndTime() + ", " + programTitle;
	}

}
