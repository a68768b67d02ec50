/*
 * Contracts for the history screen: the view receives item lists, and its presenter binds a view
 * and a data model and forwards load, delete, clear and teardown. The data model is bound to a
 * data presenter, which it feeds results to and takes its Context from.
 */
package com.android.letv.browser.history;

import android.content.Context;

import com.android.letv.browser.history.model.WebHistoryItem;

import java.util.List;

public interface IWebHistory {
	
	public interface IWebHistoryView{
		
		public void setWebHistoryData(List<WebHistoryItem> list);
	}
	public interface IWebHistoryViewPresenter{
		public void bindView(IWebHistoryView view , Context context);
		public void bindModel(IWebHistoryViewData model);
		public void initData();
		public void deleteData(WebHistoryItem item);
		public void clearAll();
		public void onDestroy();
	}
	
	public interface IWebHistoryViewData{
		public void initData();
		public void deleteData(WebHistoryItem item);
		public void clearAll();
		public void onDestroy();
		public void bindPresenter(IWebHistoryViewDataPresenter presenter);
		public Object getSharedPref(String key,Object obj);
		public void saveSharedPref(String key,Object value);
		public String getTextSize();
		public void setTextSize(String size);
	}
	
	public interface IWebHistoryViewDataPresenter{
		public void setWebHistoryData(List<WebHistoryItem> list);
		public Context getContext();
	}
	
}
