/*
 * Shows the channel list beside the search keyboard, in one of two modes. With an empty query the
 * list shows baseList: an optional history header with saved searches, then a refresh row, then
 * hot channels for filterMode. With a query the list shows repository channels whose title
 * characters match the typed letters by first pinyin letter, with fixed rules for two special
 * titles. Clicks can clear the history, cycle the hot set, or save the search and report a
 * channel's ename to the listener. Selection moves a separate FocusView highlight over channel
 * rows.
 */
package com.renmetor.livetv.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.pinyinhelper.Pinyin;
import com.android.letv.browser.common.utils.StringUtils;
import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.ChannelMenu;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.LetvChannelData;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchSuggestView extends ListView implements
		View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	// mSearchType values of the list entries
	private static final int CHANNEL_SEARCH_HISTORY = 1;
	private static final int CHANNEL_SEARCH_REFRESH = 2;
	private static final int CHANNEL_SEARCH_FILTERED = 3;

	/**
	 * The adapter shows displayList, which is rebuilt from baseList when no query is typed and
	 * from matchList while filtering.
	 */
	private List<ChannelData> displayList = new ArrayList<ChannelData>();
	private List<ChannelData> matchList = new ArrayList<ChannelData>();
	/**
	 * With no query, baseList is laid out as historyEntry, the saved searches, refreshItem and
	 * then the hot channels; the first two parts are left out when there is no history.
	 */
	private List<ChannelData> baseList = new ArrayList<ChannelData>();
	private List<ChannelData> spareList = new ArrayList<ChannelData>();
	private List<ChannelData> channelsFromRepo = new ArrayList<ChannelData>();
	private List<ChannelData> historyList = new ArrayList<ChannelData>();
	/**
	 * refreshItem and historyEntry carry only mSearchType, and the position of refreshItem marks
	 * where the history part ends.
	 */
	private ChannelData refreshItem = new LetvChannelData();
	/**
	 * The hot-channel set index passed to getHotChannels starts at 0 and cycles 0, 1, 2 on each
	 * refresh click.
	 */
	private int filterMode;

	private SuggestAdapter suggestAdapter;
	private DB database;
	/**
	 * True while a non-empty query is shown; it decides whether a click saves a history row and
	 * whether gaining focus places the highlight.
	 */
	private boolean isFiltering;
	private ChannelData historyEntry;
	/**
	 * These fields hold channels with the two special titles, captured while the repository is
	 * scanned, so that addSpecialEntries can append them.
	 */
	private ChannelData cctvChannel;
	private ChannelData replayKingChannel;
	private ChannelManager channelRepository;
	private ClearHistoryPanel clearHistoryPanel;
	private ChannelMenu.ChannelChangeListener channelChangeListener;
	private ChannelSearchView searchView;
	private FocusView focusView;

	public ChannelSearchSuggestView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ChannelSearchSuggestView(Context context) {
		this(context, null, 0);
	}

	public ChannelSearchSuggestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * History must load before baseList is built, since the header and saved rows are added only
	 * when historyList is not empty.
	 */
	public void initialize() {
		setupStyle();
		database = DB.asInstance();
		database.setDebugged(true);
		loadHistory();
		clearHistoryPanel = new ClearHistoryPanel(getContext());
		channelRepository = ChannelManager.getInstance();
		historyEntry = new LetvChannelData();
		historyEntry.mSearchType = CHANNEL_SEARCH_HISTORY;
		if (historyList.size() > 0) {
			baseList.add(historyEntry);
			baseList.addAll(historyList);
		}
		refreshItem.mSearchType = CHANNEL_SEARCH_REFRESH;
		baseList.add(refreshItem);
		// The first hot channels come from filterMode 0.
		baseList.addAll(channelRepository.getHotChannels(filterMode));
		displayList.addAll(baseList);
		suggestAdapter = new SuggestAdapter(getContext(), displayList);
		setAdapter(suggestAdapter);
		bindListeners();
	}

	private void setupStyle() {
		ColorDrawable colorDrawable = new ColorDrawable(getResources()
				.getColor(R.color.uikit_transparent));
		setDivider(colorDrawable);
		setSelector(colorDrawable);
		setVerticalScrollBarEnabled(false);
	}

	private void bindListeners() {
		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnFocusChangeListener(this);
		setOnKeyListener(this);
	}

	public void setSearchView(ChannelSearchView view) {
		searchView = view;
	}

	public void setOnChannelChangedListener(ChannelMenu.ChannelChangeListener listener) {
		channelChangeListener = listener;
	}

	public void setFocusView(FocusView focusView) {
		this.focusView = focusView;
	}

	private void loadHistory() {
		historyList.clear();
		// Rows come newest first by modify_time, and only the title and ename are copied into new
		// channel entries.
		List<ChannelSearchHistory> listAll = database.queryDesc(
				ChannelSearchHistory.class, "modify_time");
		ChannelSearchHistory tmp;
		for (int i = 0, k = listAll.size(); i < k; i++) {
			tmp = listAll.get(i);
			ChannelData data = new LetvChannelData();
			data.title = tmp.getChannelTitle();
			data.setEname(tmp.getChannelEname());
			historyList.add(data);
		}
	}

	private void removeHistoryEntries() {
		historyList.clear();
		// Deletes every entry before refreshItem, walking backwards so that a removal does not
		// shift the indices still to visit; with a header, two saved rows and refreshItem at index
		// 3, indices 2, 1 and 0 are removed.
		for (int i = baseList.indexOf(refreshItem) - 1; i >= 0; i--) {
			baseList.remove(i);
		}
	}

	public void filterChannels(String filterText) {
		displayList.clear();
		matchList.clear();
		// An empty query rebuilds the history part from the database, so searches saved while
		// filtering appear the next time the box is cleared.
		if (StringUtils.isEmpty(filterText)) {
			isFiltering = false;
			searchView.showSuggestView();
			removeHistoryEntries();
			loadHistory();
			if (historyList.size() > 0) {
				// The saved rows are inserted at 0 first and the header at 0 after them, which
				// leaves the header in front of the rows.
				baseList.addAll(0, historyList);
				baseList.add(0, historyEntry);
			}
			displayList.addAll(baseList);
			suggestAdapter = new SuggestAdapter(getContext(), displayList);
			setAdapter(suggestAdapter);
			return;
		}
		channelsFromRepo = channelRepository.getAllChannels();
		isFiltering = true;
		// Only the input is upper-cased before the comparison.
		char[] inputChars = filterText.toUpperCase().toCharArray();

		for (int index = 0; index < channelsFromRepo.size(); index++) {
			ChannelData tmpChannel = channelsFromRepo.get(index);
			recordSpecialChannel(tmpChannel);
			char[] channelChars = tmpChannel.title.toCharArray();
			boolean match = false;
			// A title shorter than the query never matches. Otherwise character j of the title
			// must have a pinyin whose first letter equals input letter j, so AB matches titles
			// whose first two characters begin with A and B.
			if (inputChars.length <= channelChars.length) {
				match = true;
				for (int j = 0; j < inputChars.length; j++) {
					char pyNamecharAt = Pinyin.toPinyin(channelChars[j])
							.toCharArray()[0];
					char inputCharAt = inputChars[j];
					if (pyNamecharAt != inputCharAt) {
						match = false;
						break;
					}
				}
			}

			// matchesSpecial drops the two special titles for Z-based inputs, even when the pinyin
			// rule accepts them.
			if (match && !matchesSpecial(filterText.toUpperCase(), tmpChannel)) {
				matchList.add(tmpChannel);
			}
		}
		// Special entries are added after the loop, so they come last. They are also added before
		// the empty check, so they alone can keep the empty view hidden.
		addSpecialEntries(filterText.toUpperCase());
		if (matchList.size() == 0) {
			searchView.showEmptyView();
		} else {
			searchView.showSuggestView();
		}
		displayList.addAll(matchList);
		suggestAdapter = new SuggestAdapter(getContext(), displayList);
		setAdapter(suggestAdapter);
	}

	/**
	 * Runs for each scanned channel; the fields keep the last channel seen with each special title
	 * and are not reset between queries.
	 */
	public void recordSpecialChannel(ChannelData data) {
		if (data.title.equals("\u91cd\u5e86\u536b\u89c6")) {
			cctvChannel = data;
		}
		if (data.title.equals("\u91cd\u64ad\u4e4b\u738b")) {
			replayKingChannel = data;
		}
	}

	/**
	 * C appends both special channels, while CQ, CQW and CQWS append only the first and CB, CBZ
	 * and CBZW only the second.
	 */
	public void addSpecialEntries(String filterText) {
		// 输入CQW 时增加“重庆卫视”条目
		// Only when the channel is in the list; otherwise there is no row to add.
		if (cctvChannel != null && (filterText.equals("CQW") || filterText.equals("CQ")
				|| filterText.equals("C") || filterText.equals("CQWS"))) {
			matchList.add(cctvChannel);
		}
		// 输入CBZW 时增加“重播之王”条目
		if (replayKingChannel != null && (filterText.equals("C") || filterText.equals("CB")
				|| filterText.equals("CBZ")
				|| filterText.equals("CBZW"))) {
			matchList.add(replayKingChannel);
		}

	}

	/**
	 * Returns true for the first special title with Z, ZQ, ZQW or ZQWS and for the second with Z,
	 * ZB, ZBZ or ZBZW, so Z hides both.
	 */
	public boolean matchesSpecial(String filterText, ChannelData channel) {
		// 输入ZQW 时不显示“重庆卫视”条目
		boolean matchCCTV = (filterText.equals("ZQW")
				|| filterText.equals("ZQ") || filterText.equals("Z") || filterText
					.equals("ZQWS"))
				&& channel.title.equals("\u91cd\u5e86\u536b\u89c6");

		boolean matchReplayKing = ((filterText.equals("ZBZW")
				|| filterText.equals("ZBZ")
				|| filterText.equals("ZB") || filterText.equals("Z")) && channel.title
					.equals("\u91cd\u64ad\u4e4b\u738b"));
		// 输入ZBZW 时不显示“重播之王”条目
		return matchCCTV || matchReplayKing;
	}

	/**
	 * Keeps baseList up to and including position, the refresh row, and replaces everything after
	 * it with the next hot set; filterMode 2 wraps to 0.
	 */
	private void cycleFilter(final int position) {
		filterMode++;
		filterMode %= 3;
		for (int i = baseList.size() - 1; i > position; i--) {
			baseList.remove(i);
		}
		baseList.addAll(channelRepository.getHotChannels(filterMode));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row type chooses the action: clear-history dialog, next hot set, or channel change.
		int searchType = displayList.get(position).mSearchType;
		if (searchType == CHANNEL_SEARCH_HISTORY) {
			clearHistoryPanel.show();
			// On confirm, all saved searches are deleted, the history part is cut from baseList,
			// and the remaining rows are shown in a new adapter.
			clearHistoryPanel.setOnConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					database.deleteAll(ChannelSearchHistory.class);
					removeHistoryEntries();
					displayList.clear();
					displayList.addAll(baseList);
					suggestAdapter = new SuggestAdapter(getContext(),
							displayList);
					setAdapter(suggestAdapter);
					clearHistoryPanel.dismiss();
				}
			});
		} else if (searchType == CHANNEL_SEARCH_REFRESH) {
			cycleFilter(position);
			displayList.clear();
			displayList.addAll(baseList);
			// The adapter already holds displayList, so a notify is enough here and no new adapter
			// is needed.
			suggestAdapter.notifyDataSetChanged();
		} else {
			ChannelData tmpChannel = displayList.get(position);
			if (isFiltering) {
				// Saving keeps at most 10 rows: an older row with the same title is removed first,
				// then the row with the lowest modify_time if 10 still remain, and the new row
				// gets the current time in milliseconds.
				database.deleteEquals(ChannelSearchHistory.class,
						"channel_title", tmpChannel.title);
				if (database.queryCount(ChannelSearchHistory.class) >= 10) {
					database.deleteWhere(ChannelSearchHistory.class,
							"modify_time = (SELECT min(modify_time) FROM channel_search)");
				}

				ChannelSearchHistory tmp = new ChannelSearchHistory();
				tmp.setChannelTitle(tmpChannel.title);
				tmp.setChannelEname(tmpChannel.getEname());
				tmp.setModifyTime(String.valueOf(System.currentTimeMillis()));
				database.insert(tmp);
			}
			if (channelChangeListener != null) {
				// The listener gets the channel's ename, or null when the ename is empty.
				if (!StringUtils.isEmpty(tmpChannel.getEname()))
					channelChangeListener.onChannelChanged(tmpChannel.getEname());
				else {
					channelChangeListener.onChannelChanged(null);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Acts only on a real row while the list is shown and focused.
			if (view != null && isShown() && hasFocus()) {
				ChannelData data = displayList.get(position);
				// Header and refresh rows show their own selected state, and the floating
				// highlight is hidden.
				if (data.mSearchType == CHANNEL_SEARCH_HISTORY) {
					if (focusView.isShown()) {
						focusView.setVisibility(View.GONE);
					}
					view.setSelected(true);
				} else if (data.mSearchType == CHANNEL_SEARCH_REFRESH) {
					if (focusView.isShown()) {
						focusView.setVisibility(View.GONE);
					}
					view.setSelected(true);
				} else if (data.mSearchType == CHANNEL_SEARCH_FILTERED) {
					int lastPos = getLastVisiblePosition();
					int firstPos = getFirstVisiblePosition();
					// Only visible children exist, so child i maps to adapter position firstPos +
					// i, and the selected icons of any header or refresh row still on screen are
					// cleared.
					for (int i = 0, k = lastPos - firstPos; i <= k; i++) {
						int childPos = getFirstVisiblePosition() + i;
						View itemView = getChildAt(i);
						ChannelData entry = displayList.get(childPos);
						if (entry.mSearchType == CHANNEL_SEARCH_HISTORY) {
							itemView.findViewById(
									R.id.livetv_search_history_empty)
									.setSelected(false);
						} else if (entry.mSearchType == CHANNEL_SEARCH_REFRESH) {
							itemView.findViewById(R.id.livetv_search_hot_refresh).setSelected(false);
						}
					}
					// A hidden highlight is cleared, anchored to the row and then shown.
					if (focusView.isShown()) {
						focusView.setAnthorView(view);
					} else {
						focusView.clearAnchor();
						focusView.setAnthorView(view);
						focusView.setVisibility(View.VISIBLE);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Gaining focus always starts at the first row; while filtering that row is a channel,
			// so the highlight goes onto it at once.
			setSelection(0);
			if (isFiltering) {
				View childAt = getChildAt(0);
				if (focusView.isShown()) {
					focusView.setAnthorView(childAt);
				} else {
					focusView.clearAnchor();
					focusView.setAnthorView(childAt);
					focusView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// On losing focus the list clears its selected state, redraws its rows and hides the
			// highlight.
			v.setSelected(false);
			suggestAdapter.notifyDataSetChanged();
			if (focusView.isShown())
				focusView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				int selectedItem = getSelectedItemPosition();
				// DOWN on the last row is consumed so that focus stays in the list.
				if (selectedItem == getCount() - 1)
					return true;
				break;

			}
		}
		return false;
	}
}
