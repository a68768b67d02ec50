/*
 * Mediates between the history view and its model. initData, clearAll and deleteData are forwarded
 * to the model, while the model's finished list and context requests are answered from the bound
 * view and context. bindView and bindModel must both be called before the other methods. onDestroy
 * releases the view and then makes the model drop its presenter link.
 */
package com.android.letv.browser.history.presenter;

import android.content.Context;

import com.android.letv.browser.history.IWebHistory;
import com.android.letv.browser.history.model.WebHistoryItem;

import java.util.List;

public class WebHistoryViewPresenter implements IWebHistory.IWebHistoryViewDataPresenter,
		IWebHistory.IWebHistoryViewPresenter {

	private IWebHistory.IWebHistoryView mView;
	private IWebHistory.IWebHistoryViewData mModel;
	private Context mContext;

	@Override
	public void onDestroy() {
		mView = null;
		mModel.onDestroy();
	}
	
	@Override
	public void bindView(IWebHistory.IWebHistoryView view, Context context) {
		this.mView = view;
		this.mContext = context;
	}

	@Override
	public void bindModel(IWebHistory.IWebHistoryViewData model) {
		this.mModel = model;
	}

	@Override
	public void initData() {
		mModel.initData();
	}

	@Override
	public void clearAll() {
		mModel.clearAll();
	}

	@Override
	public void deleteData(WebHistoryItem item) {
		mModel.deleteData(item);
	}

	@Override
	public void setWebHistoryData(List<WebHistoryItem> list) {
		mView.setWebHistoryData(list);
	}

	@Override
	public Context getContext() {
		return mContext;
	}

}
