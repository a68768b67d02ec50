package com.android.letv.browser.bookmark;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.account.AccountSyncManager;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.utils.FileUtils;
import com.android.letv.browser.datasync.DataSyncManger;
import com.android.letv.browser.provider.BrowserProviderContract;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

/**
 * Static helpers for the local BookmarkItem table, where rows are looked up by url. Like
 * HistoryUtils, each local change is reported to the cloud sync while an account is logged in.
 */
public class BookmarkUtils {

	/**
	 * The bookmarks of the system browser's provider, which the first start imports.
	 */
	public static Uri getBookmarksUri(Context context) {
		return BrowserProviderContract.BookmarkUris.uri;
	}

	public static boolean isBookmark(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return find(url).size() > 0;
	}

	/**
	 * Newest first.
	 */
	public static List<BookmarkItem> getBookmarks() {
		return DB.asInstance().queryDesc(BookmarkItem.class, "created");
	}

	/**
	 * Saves the page as a bookmark; a url that is already one gets the new title, type and
	 * snapshot. Returns false when there is no url.
	 */
	public static boolean addBookmark(String url, String title, String imgPath, int typeId) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		List<BookmarkItem> result = find(url);
		if (result.size() > 0) {
			BookmarkItem item = result.get(0);
			item.setTitle(title);
			item.setType(typeId);
			if (!TextUtils.isEmpty(imgPath)) {
				FileUtils.deleteFile(item.getThumbnail());
				item.setThumbnail(imgPath);
			}
			if (isLoggedIn()) {
				DataSyncManger.getInstance().bookmarkModify(item, "change");
			}
			DB.asInstance().update(item);
		} else {
			BookmarkItem item = new BookmarkItem(url, title, Uri.parse(url).getHost(), typeId, imgPath);
			if (isLoggedIn()) {
				DataSyncManger.getInstance().bookmarkModify(item, "add");
			}
			DB.asInstance().insert(item);
		}
		return true;
	}

	/**
	 * The stored snapshot file is deleted with the row.
	 */
	public static void removeBookmark(String url) {
		List<BookmarkItem> result = find(url);
		if (result.size() > 0) {
			if (isLoggedIn()) {
				DataSyncManger.getInstance().bookmarkDelete(url);
			}
			FileUtils.deleteFile(result.get(0).getThumbnail());
			DB.asInstance().deleteEquals(BookmarkItem.class, "url", url);
		}
	}

	public static void clearBookmark() {
		DB.asInstance().deleteAll(BookmarkItem.class);
	}

	/**
	 * The received list replaces the local bookmarks on a background thread, then bookmark sync
	 * ("1") is reported finished; with forceUpload the local list is uploaded afterwards.
	 */
	public static void syncBookmarks(final List<BookmarkItem> list, final Handler handler, final boolean forceUpload) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				clearBookmark();
				for (BookmarkItem item : list) {
					if (find(item.getUrl()).size() == 0) {
						DB.asInstance().insert(item);
					}
				}
				DataSyncManger.getInstance().notifySyncFinish(Integer.parseInt("1"));
				if (forceUpload) {
					handler.sendEmptyMessage(DataSyncManger.BOOKMARK_UPLOAD);
				}
			}
		}).start();
	}

	private static List<BookmarkItem> find(String url) {
		QueryBuilder<BookmarkItem> query = new QueryBuilder<BookmarkItem>(BookmarkItem.class);
		query.where("url=?", url);
		return DB.asInstance().query(query);
	}

	private static boolean isLoggedIn() {
		return AccountSyncManager.getInstance(BrowserApplication.getBrowserApp().getApplicationContext()).isLoggedIn();
	}
}
