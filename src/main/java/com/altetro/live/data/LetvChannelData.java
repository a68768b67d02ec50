/*
 * A channel whose programs are fetched by numeric id through a mounted LetvProgramClient.
 * requestProgramList saves the prior state, moves to REQ_PROGRAM_LIST and sends the request. The
 * response is converted on a new thread, merged through setProgramList, and the channel is marked
 * DONE. If nothing usable arrives, the saved state comes back so a later call can retry. Without a
 * mounted client, requests are skipped.
 */
package com.altetro.live.data;

import com.letv.programs.LetvProgramClient;
import com.letv.programs.LetvProgramListEntry;
import com.letv.programs.OnResponseLetvProgramList;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.parser.ProgramUtil;

import java.util.Date;
import java.util.List;

/**
 * 乐视频道
 * 
 */
public class LetvChannelData extends ChannelData implements OnResponseLetvProgramList {

	private static final String TAG = LetvChannelData.class.getSimpleName();
	public Integer id = null;

	private transient LetvProgramClient mProgramClient;
	/**
	 * Lets a failed or empty response restore the state that held before the request.
	 */
	private transient State mStateBeforeRequest;
	public void mountProgramClient(LetvProgramClient client) {
		this.mProgramClient = client;
	}

	public LetvChannelData() {
		super();
	}
	
	public LetvChannelData(Integer id, String ename, String title, String wm) {
		this.id = id;
		this.ename = ename;
		this.title = title;
		this.watermark = wm;
		this.replayable = true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "乐视频道", super.toString()));
		return builder.toString();
	}

	@Override
	public String toString2() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("[%s]%s", "乐视频道", super.toString2()));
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
	public void requestProgramList(Date queryDate, final boolean inQuene) {
		AppLog.debug(TAG, "requestProgramList(" + inQuene + ")");
		AppLog.debug(TAG, mState + "");
		if (mProgramClient != null) {
			if (id != null) {
				// Allows one request at a time: in REQ_PROGRAM_LIST or DONE, further calls do
				// nothing.
				if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
					mStateBeforeRequest = mState;
					mState = State.REQ_PROGRAM_LIST;
					mProgramClient.requestLetvProgramList(id, queryDate, inQuene, this);
				}
			} else {
				AppLog.error(TAG, "id == null");
			}
		}
	}

	@Override
	public String getId() {
		return "" + id;
	}

	@Override
	public void onResponseLetvProgramList(Exception e, final List<LetvProgramListEntry> entries) {
		AppLog.debug(TAG, "onResponseLetvProgramList(" + e + ", entries)");
		AppLog.debug(TAG, mState.toString());
		// Conversion and merging run on a fresh thread, so the callback returns at once and
		// listeners are notified from that thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean updated = false;
				if (entries != null) {
					List<ProgramData> list = ProgramUtil.fromLetvEntries(entries);
					if (!list.isEmpty()) {
						setProgramList(list);
						if (mState.ordinal() < State.DONE.ordinal()) {
							mState = State.DONE;
						}
						AppLog.debug(TAG, "update " + toString2() + "'s program list.");
						updated = true;
					} else {
						AppLog.warn(TAG, "program list of " + toString2() + " is empty!");
					}
				}
				// The state is restored only if it is still REQ_PROGRAM_LIST, so a state that
				// moved on meanwhile is left alone.
				if (!updated && mState == State.REQ_PROGRAM_LIST && mStateBeforeRequest != null) {
					mState = mStateBeforeRequest;
				}
			}
		}).start();
	}
}
