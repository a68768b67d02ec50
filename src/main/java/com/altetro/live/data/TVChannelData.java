/*
 * A channel whose programs are requested by title through a mounted InteractProgramClient.
 * requestProgramList sends the single title and moves the state to REQ_PROGRAM_LIST. The callback
 * merges parsed programs for each response entry whose alias equals the title, then sets DONE. On
 * an error or missing data it sets IDLE instead, so a later call can retry.
 */
package com.altetro.live.data;

import com.letv.interactprogram.v1.InteractProgramClient;
import com.letv.interactprogram.v1.OnResponseInteractProgramList;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.parser.InteractProgramParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CDE频道
 * 
 */
public class TVChannelData extends ChannelData implements OnResponseInteractProgramList {

	private static final String TAG = TVChannelData.class.getSimpleName();

	public Integer id;

	private transient InteractProgramClient mProgramClient;

	public void mountProgramClient(InteractProgramClient client) {
		AppLog.debug(TAG, "mountProgramClient(" + client + ")");
		this.mProgramClient = client;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "电视频道", super.toString()));
		return builder.toString();
	}

	@Override
	public String toString2() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "电视频道", super.toString2()));
		return builder.toString();
	}

	@Override
	public boolean hasProgramList() {
		return true;
	}

	@Override
	public boolean isCDE() {
		return true;
	}

	@Override
	public void requestProgramList(Date queryDate, boolean inQuene) {
		AppLog.debug(TAG, toString2());
		AppLog.debug(TAG, "requestProgramList(" + queryDate + ", " + inQuene + ")");
		if (mProgramClient != null) {
			if (title != null) {
				// Once a request has started or finished, further calls are ignored until the
				// callback resets the state to IDLE.
				if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
					List<String> titles = new ArrayList<String>();
					titles.add(title);
					mProgramClient.requestProgramList(titles, queryDate, this);
					mState = State.REQ_PROGRAM_LIST;
				}
			}
		} else {
			AppLog.warn(TAG, "mInteractProgramClient is null!");
		}
	}

	@Override
	public String getId() {
		return "" + id;
	}

	public TVChannelData(String ename, String title) {
		this.ename = ename;
		this.title = title;
		this.replayable = true;
	}

	/**
	 * False only when the channel has an id but its program list is still empty.
	 */
	public boolean checkCurrent() {
		return id == null || !getProgramList().isEmpty();
	}

	@Override
	public void onResponseInteractProgramList(Exception e, List<ProgramListDataEntry> dataEntries) {
		AppLog.debug(TAG, "onResponseInteractProgramList(" + e + ", dataEntries)");
		if (e == null && dataEntries != null) {
			for (ProgramListDataEntry pde : dataEntries) {
				// The whole response is parsed for each matching alias, so repeated aliases merge
				// the same programs again, and setProgramList's start-time check then drops them.
				if (pde.aliasName.equals(title)) {
					List<ProgramData> list = InteractProgramParser.parse(dataEntries, this);

					if (!list.isEmpty()) {
						setProgramList(list);
					} else {
						AppLog.warn(TAG, "request program list. " + toString2());
					}
				}
			}
			// DONE is set even when no entry matched the title, so a channel whose alias is absent
			// is not requested again.
			mState = State.DONE;
		} else {
			mState = State.IDLE;
		}
	}
}
