/*
 * Hosts the search keyboard, the suggestion list and an empty-result view, all from one layout.
 * The first two are linked back to this view, so typed text reaches the list, and the list can
 * switch between results and the empty view. The other methods pass focus requests, focus queries,
 * the channel listener and the highlight view through to the two children.
 */
package com.renmetor.livetv.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.view.ChannelMenu;

public class ChannelSearchView extends FrameLayout {

	private ChannelSearchInputView inputView;
	private ChannelSearchSuggestView suggestView;
	private View emptyView;

	public ChannelSearchView(Context context) {
		this(context, null, 0);
	}

	public ChannelSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation must come before bindViews, which looks up the children by id.
		inflate(context, R.layout.livetv_view_search, this);
		bindViews();
	}

	public void bindViews() {
		inputView = (ChannelSearchInputView) findViewById(R.id.livetv_search_input_view);
		suggestView = (ChannelSearchSuggestView) findViewById(R.id.livetv_search_suggest_view);
		emptyView = findViewById(R.id.livetv_search_empty_view);
		// Both back-references are set here, so the input view's watcher and the list's filter can
		// call back into this view.
		inputView.setChannelSearchView(this);
		suggestView.setSearchView(this);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * After either call, exactly one of the empty view and the list is visible.
	 */
	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		suggestView.setVisibility(View.GONE);
	}

	public void showSuggestView() {
		emptyView.setVisibility(View.GONE);
		suggestView.setVisibility(View.VISIBLE);
	}

	public boolean hasLeftKeyFocus() {
		return inputView.hasLeftKeyFocus();
	}

	public boolean hasRightKeyFocus() {
		return inputView.hasRightKeyFocus();
	}

	public void focusSuggest() {
		suggestView.requestFocus();
	}

	public int getSuggestCount() {
		return suggestView.getCount();
	}

	public void focusInput() {
		inputView.requestFocus();
	}

	public void filterChannels(String filterText) {
		suggestView.filterChannels(filterText);
	}

	public void setOnChannelChangedListener(ChannelMenu.ChannelChangeListener listener) {
		suggestView.setOnChannelChangedListener(listener);
	}

	public void setFocusView(FocusView highLightView) {
		suggestView.setFocusView(highLightView);
	}
}
