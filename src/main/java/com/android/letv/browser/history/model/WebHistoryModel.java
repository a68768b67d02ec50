/*
 * Loads browsing history from the database, tags each entry with a day bucket and heading, and
 * passes the list to the bound presenter. It also clears or deletes history and stores the
 * text-size preference. bindPresenter must run before initData, because initData reads the
 * presenter's context for heading strings and delivers its result through the presenter; onDestroy
 * drops that reference. Buckets come from comparing each last-visit time with local midnight from
 * getToday.
 */
package com.android.letv.browser.history.model;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.history.IWebHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WebHistoryModel implements IWebHistory.IWebHistoryViewData {

	private IWebHistory.IWebHistoryViewDataPresenter mPresenter;
	private static final int TODAY = 1;
	private static final int YESTERDAY = 2;
	private static final int EARLIER = 3;
	/**
	 * 86,400,000 ms; it is used to step back one day from midnight.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;

	@Override
	public void onDestroy() {
		mPresenter = null;
	}

	@Override
	public void bindPresenter(IWebHistory.IWebHistoryViewDataPresenter presenter) {
		this.mPresenter = presenter;
	}

	@Override
	public void saveSharedPref(String key, Object values) {
		SharePreferenceProperties.set(key, values);
	}

	@Override
	public Object getSharedPref(String key, Object defaultValues) {
		return SharePreferenceProperties.get(key, defaultValues);
	}

	@Override
	public void setTextSize(String textSize) {
		saveSharedPref("text_size", textSize);
	}

	@Override
	public String getTextSize() {
		// Returns the stored value as text, or "NORMAL" when nothing has been saved.
		return String.valueOf(getSharedPref("text_size", "NORMAL"));
	}

	@Override
	public void initData() {
		int sort = 0;
		// Newest first, so items in the same bucket stay together and the buckets appear in the
		// order today, yesterday, earlier.
		List<WebHistoryItem> list = DB.asInstance().queryDesc(
				WebHistoryItem.class, "date");
		for (int i = 0; i < list.size(); i++) {
			WebHistoryItem item = list.get(i);
			long lastVisitDate = item.getLastVisitDate();
			item.sort = sortByDate(lastVisitDate);
			// Today and yesterday headings get a date: midnight minus (sort - 1) days. For sort 2
			// that is midnight minus 86,400,000 ms, formatted as yyyy.MM.dd. Earlier items get
			// only the label.
			item.setDateTitle(item.sort == EARLIER ? getTitleHead(item.sort)
					: getTitleHead(item.sort) + " "
					+ getDateText(getToday() - 24 * 60 * 60 * 1000 * (item.sort - 1)));
			// sort holds the previous item's bucket and is 0 before the first item. The first item
			// and any item whose bucket differs from the one before become headings; buckets
			// 1,1,2,3 flag the first, third and fourth items.
			if (sort > 0) {
				if (sort != item.sort) {
					item.setIsDateTitle(true);
				}
			} else {
				item.setIsDateTitle(true);
			}
			sort = sortByDate(lastVisitDate);
		}
		mPresenter.setWebHistoryData(list);
	}

	@Override
	public void clearAll() {
		AccountSyncManager accountManager = AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext());
		// Signed-in users also get a sync-side clear request before the local rows are deleted.
		if(accountManager.isLoggedIn()){
			DataSyncManger.getInstance().moduleClear("2");
		}
		DB.asInstance().deleteAll(WebHistoryItem.class);
	}

	@Override
	public void deleteData(WebHistoryItem item) {
		HistoryUtils.deleteWebHistory(item);
	}

	/**
	 * Any value other than the three bucket constants yields "".
	 */
	private String getTitleHead(int sort) {
		String title = "";
		switch (sort) {
		case TODAY:
			title = mPresenter.getContext().getResources()
					.getString(R.string.history_today);
			break;
		case YESTERDAY:
			title = mPresenter.getContext().getResources()
					.getString(R.string.history_yesterday);
			break;
		case EARLIER:
			title = mPresenter.getContext().getResources()
					.getString(R.string.history_more);
			break;
		}
		return title;
	}

	/**
	 * Anything after midnight is TODAY, and anything in the 24 hours before it is YESTERDAY. A
	 * visit at exactly midnight is not greater than today, so it falls into YESTERDAY.
	 */
	private int sortByDate(long time) {
		long today = getToday();
		if (time > today) {
			return TODAY;
		} else if (time > (today - ONE_DAY)) {
			return YESTERDAY;
		} else {
			return EARLIER;
		}
	}

	@SuppressWarnings("unused")
	private WebHistoryItem getHeadItem(int sort) {
		WebHistoryItem item = new WebHistoryItem(BrowserApplication
				.getBrowserApp().getResources()
				.getString(R.string.history_today), null, 0, null, 0, 0);
		item.setIsDateTitle(true);
		String head = "";
		switch (sort) {
		case TODAY:
			head = BrowserApplication.getBrowserApp().getResources()
					.getString(R.string.history_today)
					+ " " + getDateText(getToday());
			break;
		case YESTERDAY:
			head = BrowserApplication.getBrowserApp().getResources()
					.getString(R.string.history_yesterday)
					+ " " + getDateText(getToday() - ONE_DAY);
			break;
		case EARLIER:
			head = BrowserApplication.getBrowserApp().getResources()
					.getString(R.string.history_more);
			break;
		}
		item.setDateTitle(head);
		return item;
	}

	// Midnight of the current day in milliseconds, or the current time if parsing fails
	private long getToday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		String currentDate = sdf.format(new Date(System.currentTimeMillis()));
		// Keeps the date part before "-" and sets the time to zero, so parsing gives midnight in
		// the default time zone.
		String today = currentDate.split("-")[0] + "-00:00:00";

		long zero = System.currentTimeMillis();
		try {
			zero = sdf.parse(today).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zero;
	}

	private String getDateText(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		String dateText = sdf.format(new Date(time));
		// Drops the time part and returns only yyyy.MM.dd.
		return dateText.split("-")[0];
	}
}
