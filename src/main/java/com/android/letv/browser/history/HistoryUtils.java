/*
 * Stores web history rows in the local database keyed by url, and reports local adds, changes and
 * deletes to the data sync manager while an account is logged in. syncHistory merges a list
 * received from sync into the table on a background thread. The other methods run on the caller's
 * thread, and each looks rows up by url and acts on the first match. getWebHistory returns rows
 * newest first, and syncHistory relies on that order when it compares the head of each list.
 */
package com.android.letv.browser.history;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.utils.BitmapUtils;
import com.android.letv.browser.common.utils.FileUtils;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.android.letv.browser.provider.BrowserDataCleaner;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.util.LeDataSyncLog;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

public class HistoryUtils {

	public static void syncHistory(final List<WebHistoryItem> list, final Handler handler, final boolean forceUpload){

		new Thread(new Runnable() {

			@Override
			public void run() {
				if(LeDataSyncLog.NEED_LOG){
					if(list.size()>0&&getWebHistory().size()>0){
					Log.i(LeDataSync.class.toString(), "syncHistory list 0 url = "+list.get(0).getUrl()+" last date = "+list.get(0).getLastVisitDate());
				Log.i(LeDataSync.class.toString(), "syncHistory local 0 url = "+getWebHistory().get(0).getUrl()+" last date = "+getWebHistory().get(0).getLastVisitDate());
					}
				}
				// Upload is needed when both lists are non-empty and their newest visit dates
				// differ, e.g. incoming 1000 against local 900; an empty side leaves it false
				// unless forceUpload is set. It is decided before the merge, because the merge
				// would change the local head.
				boolean needUpload = false;
				if(list.size()>0&&getWebHistory().size()>0&&list.get(0).getLastVisitDate()!=getWebHistory().get(0).getLastVisitDate()){
					needUpload = true;
				}
				
				if(forceUpload){
					needUpload = true;
				}
				if(LeDataSyncLog.NEED_LOG){
					Log.i(LeDataSync.class.toString(), "sync History list size in thread = "+list.size());
				}
				for(WebHistoryItem item:list){
					QueryBuilder query = new QueryBuilder(WebHistoryItem.class);
					query.where("url=?", item.getUrl());
					List<WebHistoryItem> result = DB.asInstance().query(query);
					if(result.size()==0){
						DB.asInstance().insert(item);
					}else{
						// Only a newer incoming visit overwrites: 2000 against a stored 1500
						// updates the row, while an equal or older date leaves it alone. The
						// stored row keeps its own url and thumbnail path.
						if(item.getLastVisitDate()>result.get(0).getLastVisitDate()){
							WebHistoryItem temp = result.get(0);
							temp.setVisitCount(item.getVisitCount());
							temp.setTitle(item.getTitle());
							temp.setCreateDate(item.getCreatDate());
							temp.setDateTitle(item.getDateTitle());
							temp.setIsDateTitle(item.getIsDateTitle());
							temp.setLastVisitDate(item.getLastVisitDate());
							DB.asInstance().update(temp);
						}
					}
				}
				if(LeDataSyncLog.NEED_LOG){
					Log.i(LeDataSync.class.toString(), "sync history after sync size = "+getWebHistory().size());
				}
				// Completion is reported before the upload request, and both happen only after
				// every item has been merged.
				DataSyncManger.getInstance().notifySyncFinish(Integer.parseInt("2"));
				if(needUpload) {
					handler.sendEmptyMessage(DataSyncManger.HISTORY_UPLOAD);
				}
				
			}
		}).start();
		
	}
	public static void addWebHistory(String url, String title,String date) {		
	    QueryBuilder query=new QueryBuilder(WebHistoryItem.class);
	    query.where("url=?", url);
	    List<WebHistoryItem> result = DB.asInstance().query(query);
	    // A revisit only bumps the count and the last visit time; the title argument is ignored
	    // and no sync change is sent.
	    if(result.size()>0){
	    	WebHistoryItem item = result.get(0); 
	    	item.setVisitCount(item.getVisitCount()+1);
	    	item.setLastVisitDate(System.currentTimeMillis());
	    	DB.asInstance().update(item);
	    }else{
		    // A new entry starts at one visit, with creation and last visit both set to now, and
		    // the sync add is queued before the insert.
		    WebHistoryItem item=new WebHistoryItem(title, url, 1, null, System.currentTimeMillis(),System.currentTimeMillis());
		    if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
		    	DataSyncManger.getInstance().historyModify(item, "add");
		    }
		    DB.asInstance().insert(item);

	    }
	}
	
	public static void updateHistoryTitle(String url,String title){
		QueryBuilder query=new QueryBuilder(WebHistoryItem.class);
	    query.where("url=?", url);
	    List<WebHistoryItem> list = DB.asInstance().query(query);
	    if(list.size()>0){
	    	WebHistoryItem item =list.get(0);
	    	item.setTitle(title);
		    if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
		    	DataSyncManger.getInstance().historyModify(item, "change");
		    }
	    	DB.asInstance().update(item);
	    }
	}
	
	public static void updateHistoryThumbnail(Context context, Bitmap bitmap,String url){
		// The PNG is written first, named by the current millis; an empty path returns before the
		// database is touched.
		String path=BitmapUtils.createBitmapToPng(context, bitmap, System.currentTimeMillis()+".png", "History");
		if(TextUtils.isEmpty(path)){
			return;
		}
		QueryBuilder query =new QueryBuilder(WebHistoryItem.class);
		query.where("url=?", url);
		List<WebHistoryItem> list=DB.asInstance().query(query);
		if(list.size()>0){
			WebHistoryItem item=list.get(0);
			item.setThumbnail_path(path);
			DB.asInstance().update(item);
		}
	}
	
	public static List<WebHistoryItem> getWebHistory(){
		return  DB.asInstance().queryDesc(WebHistoryItem.class, "date");
	}
	
	public static void deleteWebHistory(WebHistoryItem item){
		QueryBuilder query=new QueryBuilder(WebHistoryItem.class);
	    query.where("url=?", item.getUrl());
	    List<WebHistoryItem> list = DB.asInstance().query(query);
	    if(list.size()>0){
		    if(AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn()) {
		    	// The sync delete is sent with the caller's item, while the thumbnail removed is
		    	// the stored row's.
		    	DataSyncManger.getInstance().historyModify(item, "delete");
		    }
	        FileUtils.deleteFile(list.get(0).getThumbnailPath());

			DB.asInstance().deleteEquals(WebHistoryItem.class,"url",item.getUrl());

	    }
	}
	
	public static void clearHistory(){
		// Empties the local table, then also clears the bookmarks and history records held behind
		// the content resolver.
		DB.asInstance().deleteAll(WebHistoryItem.class);
		ContentResolver resolver = BrowserApplication.getBrowserApp().getApplicationContext().getContentResolver();
		BrowserDataCleaner.clearBookmarks(resolver);
		BrowserDataCleaner.clearHistoryRecords(resolver);
	}
}
