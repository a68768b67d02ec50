/*
 * Presenter linking a LiveView and a DataLoader: it lends the view's context to the loader, passes
 * loaded lists back to the view, and opens the live home page. attachView must run before
 * getContext or onListLoaded, and attachLoader must run before loadData.
 */
package com.android.letv.browser.main.live.presenter;

import android.content.Context;

import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.main.live.LiveContract;
import com.android.letv.browser.sdk.api.model.LiveList;

/**
 * LiveFragment对应的Presenter
 * @see LiveContract.PresenterActions
 *
 */
public class LivePresenter implements LiveContract.ListCallback, LiveContract.PresenterActions {

	private LiveContract.LiveView view;
	private LiveContract.DataLoader loader;
	private Context context;


	@Override
	public Context getContext() {
		return view.getContext();
	}

	@Override
	public void onListLoaded(LiveList liveList) {
		view.onListLoaded(liveList);
	}

	/**
	 * 绑定View
	 * @param view
	 */
	public void attachView(LiveContract.LiveView view) {
		this.view = view;
		this.context = this.view.getContext();
	}

	/**
	 * 绑定Loader
	 * @param loader
	 */
	public void attachLoader(LiveContract.DataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void loadData() {
		loader.load();
	}

	@Override
	public void openWebsite() {
		// Opens a fixed home page address through BrowserActivity, using the view's context.
		BrowserActivity.openUrl(getContext(), "http://tvstream.example/", true, null, true);
	}
}
