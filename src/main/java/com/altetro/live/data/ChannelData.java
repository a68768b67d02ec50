/*
 * Holds one channel's shared state: its stream list, a program list kept free of duplicate start
 * times, display fields, and a State that subclasses advance while fetching programs. Stream
 * lookups walk streamList under its lock and compare rates as integers. Program updates go through
 * setProgramList or appendProgramList, and both push the full list to subscribed listeners.
 * getCurrentProgram calls requestProgramList when nothing is current or no request has started
 * yet.
 */
package com.altetro.live.data;

import com.letv.channels.v0.StreamEntry;
import com.altetro.alibs.log.AppLog;
import android.text.TextUtils;
import com.altetro.live.parser.StreamParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道数据
 * 
 */
public abstract class ChannelData implements Serializable {
	private static final String TAG = ChannelData.class.getSimpleName();
	final long serialVersionUID = 8388609L;
	// 默认码率名称
	private static final String HD = "高清";
	// 历史
	public static final int SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY = 1;
	// 普通
	public static final int SEARCH_SUGGEST_LIST_ITEM_NORMAL = 3;
	// 更新热词
	public static final int SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT = 2;
	/**
	 * 新窗口的搜索类型
	 */
	public int mSearchType = SEARCH_SUGGEST_LIST_ITEM_NORMAL;
	/**
	 * 频道名称
	 */
	public String title;
	/**
	 * 全局唯一的频道识别标识
	 */
	protected String ename;
	/**
	 * 直播状态
	 */
	public transient State mState = State.IDLE;

	/**
	 * mState is transient, so deserialization would leave it null. Resetting it to IDLE keeps the
	 * ordinal comparisons working and lets a restored channel request programs again.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		mState = State.IDLE;
	}

	public abstract String getId();

	public abstract boolean isCDE();

	/**
	 * Steps one entry back in list order. Example: with rates 800, 1300, 1800 and rate "1300", the
	 * result is "800", or that entry's rate_name when useName is true. A rate that is absent, or
	 * that matches the first entry, is returned unchanged.
	 */
	public String getLowerStream(String rate, boolean useName) {
		synchronized (streamList) {
			if (streamList.size() > 0) {
				for (int i = 0; i < streamList.size(); i++) {
					StreamData sd = streamList.get(i);
					if (rate.equals(sd.rate)) {
						if (i > 0) {
							if (useName) {
								rate = streamList.get(i - 1).rate_name;
								break;
							} else {
								rate = streamList.get(i - 1).rate;
								break;
							}
						}
					}
				}
			}
			return rate;
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * 频道水印
	 */
	public String watermark = null;

	/**
	 * 频道的ch标识（节目互动用）
	 */
	public String ch;

	public boolean hasWatermark() {
		return !TextUtils.isEmpty(watermark);
	}

	/**
	 * 频道流
	 */
	final List<StreamData> streamList = new ArrayList<StreamData>();
	/**
	 * 频道节目单
	 */
	private List<ProgramData> programList = new ArrayList<ProgramData>();
	/**
	 * 是否提供回看服务
	 */
	public boolean replayable = false;
	/**
	 * 频道开始时间
	 */
	public long beginTimeMillis;

	/**
	 * 频道是否为虚拟
	 */
	public boolean isFake = false;

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public abstract boolean hasProgramList();

	public interface ProgramListListener {
		void onProgramListChanged(List<ProgramData> list);
	}

	/**
	 * Listeners get the whole program list after each merge or append, and subscribe keeps out
	 * nulls and duplicates.
	 */
	protected List<ProgramListListener> mListeners = new ArrayList<ChannelData.ProgramListListener>();

	public int index = 0;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("\r\n{%s, %s, %s%s%s}", getId(), ename, title, streamToString(),
				programListToString()));
		return builder.toString();
	}

	public String toString2() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("{%s(%s)}", title, ename));
		return builder.toString();
	}

	private String programListToString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\r\n节目单：\r\n");
		if (!(programList == null || programList.isEmpty())) {
			for (int i = 0; i < programList.size(); i++) {
				ProgramData pl = programList.get(i);
				builder.append(String.format("\r\n\t%s", pl.toString()));
			}
		}
		return builder.toString();
	}

	protected String streamToString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < streamList.size(); i++) {
			StreamData sd = streamList.get(i);
			builder.append(String.format("\r\n\t%s", sd.toString()));
		}
		return builder.toString();
	}

	/**
	 * Only a non-empty tv address counts, so streams that have just pc or phone addresses do not
	 * make the channel playable.
	 */
	public boolean hasStream() {
		boolean has = false;
		for (StreamData streamData : streamList) {
			if (streamData.hasTV()) {
				has = true;
				break;
			}
		}
		return has;
	}

	public StreamData getDefStream() {
		if (!streamList.isEmpty()) {
			return streamList.get(0);
		}
		return null;
	}

	/**
	 * Returns the first stream whose rate equals the request or is numerically higher, else the
	 * first stream. Example: with rates 800, 1300, 1800 and rate "1000", 800 fails both tests and
	 * 1300 is returned. A non-numeric rate throws, ends the search and leads to the fallback.
	 */
	public StreamData findStream(String rate) {
		StreamData result = null;
		synchronized (streamList) {
			if (streamList.size() > 0) {
				try {
					for (StreamData streamData : streamList) {
						if (streamData.rate.equals(rate) || Integer.parseInt(streamData.rate) > Integer.parseInt(rate)) {
							result = streamData;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (result == null) {
			result = getDefStream();
		}
		return result;
	}

	public List<StreamData> getStreamList() {
		return this.streamList;
	}

	public void addStream(StreamData sd) {
		streamList.add(sd);
	}

	public void addStreamList(List<StreamData> streams) {
		streamList.addAll(streams);
	}

	/**
	 * Entries that StreamParser turns into null are dropped, and each kept stream is named from
	 * the entry's raw rate through rateToName.
	 */
	public void parseStreamList(List<StreamEntry> streams) {
		for (StreamEntry se : streams) {
			StreamData sd = StreamParser.parse(se);
			if (sd != null) {
				sd.rate_name = rateToName(se.rate);
				this.streamList.add(sd);
			}
		}
	}

	/**
	 * True unless some stream's rate is numerically below the given one. Example: with rates 800
	 * and 1300, "800" gives true and "1300" gives false. An empty list, or a parse failure before
	 * any lower rate is seen, also gives true.
	 */
	public boolean isLowestRate(String rate) {
		synchronized (streamList) {
			if (streamList.size() > 0) {
				try {
					for (StreamData streamData : streamList) {
						if (Integer.parseInt(rate) > Integer.parseInt(streamData.rate)) {
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Rates 3000, 5000 and 6000 share one name, and any unlisted rate falls back to HD in
	 * rateToName.
	 */
	static Map<String, String> rateMap = new HashMap<String, String>();
	static {
		rateMap.put("800", "标清");
		rateMap.put("1300", "高清");
		rateMap.put("1800", "超清");
		rateMap.put("3000", "1080P");
		rateMap.put("5000", "1080P");
		rateMap.put("6000", "1080P");
	}

	static String rateToName(String rate) {
		String name = rateMap.get(rate);
		return name != null ? name : HD;
	}

	private String streamRate;

	public String getStreamRate() {
		return streamRate;
	}

	/**
	 * Null is ignored, so a rate once set can be replaced but never cleared.
	 */
	public void setStreamRate(String sr) {
		if (sr != null && !sr.equals(this.streamRate)) {
			this.streamRate = sr;
		}
	}

	public int getCurrentProgramIndex() {
		return ProgramSelector.getCurrentIndex(programList);
	}

	/**
	 * 返回当前播放节目
	 */
	public ProgramData getCurrentProgram() {
		AppLog.debug(TAG, "getCurrentProgram() " + toString2());
		AppLog.debug(TAG, "mState: " + mState);
		ProgramData result = ProgramSelector.getCurrent(programList);
		// 当需要请求节目单而没有请求时，及时请求
		if (result == null || mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
			requestProgramList(null, true);
		}
		return result;
	}

	/**
	 * 获取下一档节目
	 */
	public ProgramData getNextProgram() {
		return ProgramSelector.getNext(programList);
	}

	public void insertProgramList(List<ProgramData> programLists) {

	}

	/**
	 * 添加额外的节目单，此操作不需要排序
	 */
	public void appendProgramList(List<ProgramData> extraList) {
		// Added as is, without the duplicate check, sort or start-time merge that setProgramList
		// applies.
		programList.addAll(extraList);
		notifyChanged(programList);
	}

	public List<ProgramData> getProgramList() {
		return programList;
	}

	/**
	 * 将新节目并入频道的节目单并排序
	 */
	public void setProgramList(List<ProgramData> toUpdate) {
		AppLog.debug(TAG, "setProgramList(programList[" + (toUpdate != null ? toUpdate.size() : "") + "])");
		// ProgramData.equals compares only begin times, so an incoming program whose start matches
		// one already held is dropped even if its title differs. After merging, the list is sorted
		// by start and listeners are notified. Null or empty input changes nothing and notifies no
		// one.
		if (toUpdate != null && !toUpdate.isEmpty()) {
			for (ProgramData pData : toUpdate) {
				boolean exists = false;
				for (ProgramData p : programList) {
					if (p.equals(pData)) {
						exists = true;
						break;
					}
				}
				if (!exists)
					programList.add(pData);
			}
			Collections.sort(programList);
			notifyChanged(programList);
		}
	}

	/**
	 * 移除频道流
	 */
	public void removeStream(StreamData sd) {
		if (streamList.contains(sd)) {
			streamList.remove(sd);
		}
	}

	public void validate() {
		if (!hasStream()) {
			AppLog.warn(TAG, "[W]:" + toString2() + " has not valid stream");
		}

		if (!hasProgram()) {
			AppLog.debug(TAG, "[W]:" + toString2() + " has not valid programs");
		}
	}

	/**
	 * 通过节目单判断当前电视是否在"看"，而不是在"放空"
	 */
	public boolean hasProgram() {
		return !programList.isEmpty();
	}

	/**
	 * Accepted only in IDLE or REQ_ID, with the same start-time duplicate check, but with no sort
	 * and no notification.
	 */
	public void addProgram(ProgramData pData) {
		if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
			boolean exists = false;
			for (ProgramData p : programList) {
				if (p.equals(pData)) {
					exists = true;
					break;
				}
			}
			if (!exists)
				programList.add(pData);
		}
	}

	public abstract void requestProgramList(Date queryDate, boolean inQuene);

	public void subscribe(ProgramListListener pll) {
		AppLog.debug(TAG, "subscribe(" + pll + ")");
		if (pll == null) {
			return;
		}
		if (!mListeners.contains(pll)) {
			mListeners.add(pll);
		}
	}

	public void unSubscribe(ProgramListListener pll) {
		AppLog.debug(TAG, "unSubscribe(" + pll + ")");
		if (mListeners.contains(pll)) {
			mListeners.remove(pll);
		}
	}

	/**
	 * Every listener receives the same list instance, synchronously on the calling thread, while
	 * mListeners is locked.
	 */
	public void notifyChanged(final List<ProgramData> programs) {
		if (programs != null) {
			synchronized (mListeners) {
				for (ProgramListListener l : mListeners) {
					l.onProgramListChanged(programs);
				}
			}
		}
	}

	/**
	 * Declaration order matters because callers compare ordinals. Anything before REQ_PROGRAM_LIST
	 * means no request is outstanding or finished.
	 */
	public enum State {
		/**
		 * 初始化
		 */
		IDLE,
		/**
		 * 请求Id
		 */
		REQ_ID,
		/**
		 * 请求节目单
		 */
		REQ_PROGRAM_LIST,
		/**
		 * 完成请求节目单
		 */
		DONE
	}

	/**
	 * Six days, 518,400,000 ms, which still fits the int arithmetic used to compute it.
	 */
	static final long CHANNEL_NEW_TIME_MILLS = 1000 * 60 * 60 * 24 * 6;
	/**
	 * 判断标准：当前时间在此常量之后（确保旧的加入时间从此处统计）
	 */
	final static long CHANNEL_NEW_FEATURE_START_MILLS = 1410751702782L;

	/**
	 * Once nowMillis is past the start constant, a channel that began exactly 518,400,000 ms
	 * earlier still counts as new, and one that began a millisecond before that does not. A
	 * negative beginTimeMillis is never new.
	 */
	public boolean isNew(long nowMillis) {
		return beginTimeMillis >= 0 && nowMillis > CHANNEL_NEW_FEATURE_START_MILLS
				&& (nowMillis - beginTimeMillis) <= CHANNEL_NEW_TIME_MILLS;
	}
}
