/*
 * Compound search bar with an engine button, a URL/search input and a go button. Submitted text
 * that matches the web URL or address patterns opens through BrowserActivity.openUrl; any other
 * non-blank text launches a search intent, which also finishes the parent activity. Up and down
 * D-pad keys are intercepted unless a popup is showing, and are forwarded as event 0 to upListener
 * and event 2 to downListener. EnginePopup lists up to four engines from searchEngines and stores
 * the chosen one in BrowserDataManager, after which the bar icon is refreshed. setParent must be
 * called before any submission, because parentActivity is used for openUrl and finish.
 */
package com.android.letv.browser.main.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.lelogpost.LogPostExecutor;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.navigationbar.model.SuggestItem;
import com.android.letv.browser.navigationbar.view.UrlInputView;
import com.android.letv.browser.pattern.UrlPatterns;
import com.android.letv.browser.search.SearchEngine;
import com.android.letv.browser.search.SearchEngineProvider;
import com.android.letv.browser.uikit.view.BaseEventView;
import com.android.letv.browser.uikit.view.ViewEventListener;
import com.android.letv.browser.util.UrlUtils;
import com.android.letv.browser.view.SearchEngineView;

import java.util.List;

public class BrowseSearchBar extends BaseEventView implements View.OnClickListener, View.OnFocusChangeListener, UrlInputView.UrlInputListener {

	private UrlInputView urlInput;
	private ImageView searchEngineButton;
	private ImageView searchGoButton;
	private SearchActionListener actionListener;
	private EnginePopup enginePopup;
	private ViewEventListener upListener;
	private ViewEventListener downListener;
	private List<SearchEngine> searchEngines;
	private Activity parentActivity;
	/**
	 * When true, focusing the input also activates it; it is cleared after a submission, but only
	 * when actionListener is set.
	 */
	private boolean defaultFocus;
	/**
	 * Which part last gained focus: 0 for the engine button, 1 for the input, 2 for the go button.
	 */
	private int focusedIndex = 1;
	private boolean isInitialized = false;

	public BrowseSearchBar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public BrowseSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BrowseSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrowseSearchBar(Context context) {
		super(context);
	}

	public void setOnActionListener(SearchActionListener listener) {
		actionListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Loaded before EnginePopup is constructed, because initEngineItems reads this list.
		searchEngines = SearchEngineProvider.getSearchEngines(getContext());
		searchEngineButton = (ImageView) findViewById(R.id.homepage_browse_search_engine);
		searchGoButton = (ImageView) findViewById(R.id.homepage_browse_search_go);
		urlInput = (UrlInputView) findViewById(R.id.homepage_browse_search_input);
		urlInput.setUrlInputListener(this);
		enginePopup = new EnginePopup(getContext());

		searchEngineButton.setOnFocusChangeListener(this);
		searchGoButton.setOnFocusChangeListener(this);
		urlInput.setOnFocusChangeListener(this);

		searchEngineButton.setOnClickListener(this);
		searchGoButton.setOnClickListener(this);
		urlInput.setOnClickListener(this);
		updateEngineIcon();
	}

	public void setParent(Activity activity) {
		parentActivity = activity;
	}

	public UrlInputView getUrlInput() {
		return urlInput;
	}

	private void updateEngineIcon() {
		int resId = BrowserDataManager.getInstance().getSearchEngine().getBarIconResId();
		// A resource id of 0 or less leaves the current button background in place.
		if (resId > 0) {
			searchEngineButton.setBackgroundResource(resId);
		}
	}

	public void setUrl(String url) {
		urlInput.setText(url);
	}

	public void setDefaultFocus(boolean flag) {
		defaultFocus = flag;
		urlInput.requestFocus();
	}

	public void setNavigationListeners(ViewEventListener upListener, ViewEventListener downListener) {
		this.upListener = upListener;
		this.downListener = downListener;
		
	}

	private void showEnginePopup(View anchor) {
		if (enginePopup != null) {
			// Centers the popup under the button: a 300px popup and a 60px button give -150 + 30 =
			// -120.
			int xOffset = -getResources().getDimensionPixelOffset(
					R.dimen.homepage_browse_search_pop_width) / 2
					+ searchEngineButton.getWidth() / 2;
			enginePopup.showAsDropDown(anchor, xOffset, 0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is intercepted; key-up events always take the default path.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// While suggestions are shown, up moves within them; otherwise an open engine
				// popup is dismissed and the key continues, else focus goes to upListener.
				if (urlInput.isPopupShowing()) {
					return super.dispatchKeyEvent(event);
				} else {
					if (enginePopup.isShowing()){
						enginePopup.dismiss();
						return super.dispatchKeyEvent(event);
					}else{
						if (upListener != null) {
							upListener.onEvent(0);
						}
						return true;
					}
				}
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Consuming left on the engine button, and right on the go button, keeps focus
				// from leaving either end of the bar.
				if (searchEngineButton.hasFocus()) {
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (searchGoButton.hasFocus()) {
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (urlInput.isPopupShowing()) {
					// Down is consumed on the engine button while suggestions show, so focus does
					// not jump into the list from there.
					if (searchEngineButton.hasFocus()) {
						return true;
					}
					return super.dispatchKeyEvent(event);
				} else {
					// Down is consumed even when no downListener is set, so focus never moves out
					// of the bar by default.
					if (downListener != null) {
						downListener.onEvent(2);
					}
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onEvent(int event_id) {
		// Every event id has the same effect: focus the input.
		urlInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v == searchEngineButton) {
			if (enginePopup.isShowing()) {
				enginePopup.dismiss();
			} else {
				showEnginePopup(v);
			}
		} else if (v == searchGoButton) {
			String url = urlInput.getText().toString();
			// URL-like text is opened after UrlUtils.fixUrl; blank text returns before
			// actionListener is notified, and any other text is searched.
			if (Patterns.WEB_URL.matcher(url).matches()||UrlPatterns.ADDRESS.matcher(url).matches()) {
				BrowserActivity.openUrl(parentActivity,UrlUtils.fixUrl(url) , false, null, true);
			} else {
				if (url.trim().isEmpty()) {
					return;
				}
				launchSearch(url);
				UmengLogEventAnalysisManager.logEvent(mContext,
						"search_times_go", null, null);
			}
			if (actionListener != null) {
				actionListener.onSearchDone();
				defaultFocus = false;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == searchEngineButton) {
				focusedIndex = 0;
			} else if (v == urlInput) {
				focusedIndex = 1;
				// Activation happens only when default focus was requested through
				// setDefaultFocus.
				if (defaultFocus) {
					urlInput.activate();
				}
			} else if (v == searchGoButton) {
				focusedIndex = 2;
			}
			v.setAlpha(1f);
		} else {
			// Unfocused, the input fades to 0.35 and both buttons to 0.5.
			if (v == urlInput) {
				v.setAlpha(0.35f);
			} else {
				v.setAlpha(0.5f);
			}
		}
	}

	@Override
	public void onUrlInputDone() {
		
	}

	@Override
	public void onSuggestionSelected(SuggestItem suggentionItem, boolean whatever) {

		if (suggentionItem != null) {
			// Types 3 and 5 are search queries, everything else is opened as a URL
			if (suggentionItem.type == 3
					||suggentionItem.type == 5) {
				String totalUrl = suggentionItem.url;
				String trimmedUrl;
				// A suggestion with a missing or empty url is searched by its title; otherwise the
				// trimmed url is the query.
				if (totalUrl == null || totalUrl.isEmpty()) {
					trimmedUrl = suggentionItem.title;
				} else {
					trimmedUrl = totalUrl.trim();
				}
				launchSearch(trimmedUrl);
			} else {
				// The caller's flag is passed through to openUrl, unlike the go button, which
				// always passes false.
				BrowserActivity.openUrl(parentActivity,UrlUtils.fixUrl(suggentionItem.url), whatever, null, true);
			}
			UmengLogEventAnalysisManager.logEvent(mContext,
					"search_times_btn_suggest", null, null);
			if (actionListener != null) {
				actionListener.onSearchDone();
				defaultFocus = false;
			}
		}
		
	}

	@Override
	public void onSearchSubmitted(String title, String url, String rawData,
			boolean whatever) {
		// Follows the same rules as the go button, but passes the caller's flag and logs a
		// separate event.
		if (Patterns.WEB_URL.matcher(title).matches()||UrlPatterns.ADDRESS.matcher(title).matches()) {
			BrowserActivity.openUrl(parentActivity,UrlUtils.fixUrl(title) , whatever, null, true);
		} else {
			if (title.trim().isEmpty()) {
				return;
			}
			launchSearch(title);
			UmengLogEventAnalysisManager.logEvent(mContext,
					"search_times_keyboard_go", null, null);
		}
		if (actionListener != null) {
			actionListener.onSearchDone();
			defaultFocus = false;
		}
	}

	/**
	 * Sends an implicit intent with this action and a query extra, logs the search, then finishes
	 * parentActivity, which throws if setParent was never called.
	 */
	private void launchSearch(String nameQuery) {
		Intent search = new Intent();
		search.setAction("com.ifacetv.browser.SEARCH");
		search.putExtra("query", nameQuery);
		mContext.startActivity(search);
		LogPostExecutor.getInstance().baiduSearchRecordInformation();
		UmengLogEventAnalysisManager.logEvent(getContext(), "search_times",
				"search_words", nameQuery);
		parentActivity.finish();
	}

	private class EnginePopup extends PopupWindow implements OnClickListener,
			OnFocusChangeListener, OnKeyListener {

		public EnginePopup(Context context) {
			super(context);

			initEngineItems();
		}

		private void initEngineItems() {
			// Four fixed slots; slots beyond the engine count are hidden, so at most four engines
			// are offered.
			int[] ids = {R.id.homepage_browse_search_pop_item1,
					R.id.homepage_browse_search_pop_item2,
					R.id.homepage_browse_search_pop_item3,
					R.id.homepage_browse_search_pop_item4 };

			setBackgroundDrawable(new BitmapDrawable());
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setWidth(getResources().getDimensionPixelOffset(
					R.dimen.homepage_browse_search_pop_width));
			setFocusable(true);
			setTouchable(true);
			setAnimationStyle(R.style.popup_anim_style_right_in_left_out);

			View contentView = LayoutInflater.from(mContext).inflate(
					R.layout.view_homepage_search_pop, null);
			for (int i = 0; i < ids.length; i++) {
				SearchEngineView itemView = (SearchEngineView) contentView
						.findViewById(ids[i]);
				if (i < searchEngines.size()) {
					itemView.setOnFocusChangeListener(this);
					itemView.setOnClickListener(this);
					itemView.setOnKeyListener(this);
					itemView.setIndex(i);
					itemView.setImageResource(searchEngines.get(i).getIconResId());
					itemView.setSearchEngineName(searchEngines.get(i).getName());
				} else {
					itemView.setVisibility(GONE);
				}
			}

			setContentView(contentView);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setAlpha(1f);
			} else {
				v.setAlpha(0.5f);
			}
		}

		@Override
		public void onClick(View v) {
			// Selects the engine by its display name, then refreshes the icon, closes the popup
			// and logs whichever engine is now current.
			if(v instanceof SearchEngineView){
				BrowserDataManager.getInstance().setSearchEngine( ((SearchEngineView)v).getSearchEngineName());
			}
			updateEngineIcon();
			dismiss();
			String engineName = BrowserDataManager.getInstance().getSearchEngine().getName();
			UmengLogEventAnalysisManager.logEvent(getContext(),
					"replace_search_engine", "search_engine_name", engineName);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				// Up closes the popup; returning false still lets the key take its default
				// handling.
				case KeyEvent.KEYCODE_DPAD_UP:
					dismiss();
					break;
				}
			}
			return false;
		}

	}

	/**
	 * Called after a URL is opened or a search is launched, but not when blank input is ignored.
	 */
	public interface SearchActionListener {
		void onSearchDone();
	}
}
