/*
 * A singleton broadcast receiver that keeps the launcher's desktop item list in step with
 * installed apps and with the rows of the app item content provider. Package broadcasts become
 * pending operations on one reusable PackageChangeTask. That task runs on a single static loader
 * HandlerThread, alongside full loads (LoaderTask), badge updates and the provider writes made by
 * deleteItem, updateItem and saveItemPositions. A full load reads the launchable apps, reconciles
 * them with the stored rows in updateItems and replaces the volatile items list; incremental
 * changes edit that list in place and then reconcile it again. Results reach the UI through a
 * weakly held Callbacks object, which is re-checked on the main thread through MainExecutor before
 * every notification.
 */
package com.renmetor.launcher.desktop.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renmetor.core.model.AllAppsList;
import com.renmetor.core.model.AppInfo;
import com.renmetor.core.model.IconCache;
import com.renmetor.core.model.MainExecutor;
import com.renmetor.launcher.receiver.AppBadgeReceiver.BadgeInfo;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.MoveController.Mode;
import com.altetro.alibs.log.AppLog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends BroadcastReceiver so that the instance held by getInstance both receives package
 * broadcasts and serves as the data layer for the desktop items.
 */
public class T2LauncherDao extends BroadcastReceiver{
	private static final String TAG = "T2LauncherDao";

	/**
	 * Guards callbacksRef only; the loader state has its own lock.
	 */
	private final Object callbacksLock = new Object();
	/**
	 * Held weakly so registering callbacks does not keep them reachable; getCallbacks returns null
	 * once they are collected.
	 */
	private WeakReference<Callbacks> callbacksRef;
	/**
	 * Guards loaderTask, which startLoader replaces and a finishing LoaderTask clears.
	 */
	private final Object loaderLock = new Object();
	/**
	 * Static and shared, so all posted tasks run one at a time in post order: loads, package
	 * changes, badge updates and posted provider writes never overlap each other.
	 */
	private static final HandlerThread loaderThread = new HandlerThread("launcher-loader");
	/**
	 * Assigned in the static block after the thread is started, because getLooper returns null for
	 * a thread that has not been started.
	 */
	private static final Handler loaderHandler;
	private LoaderTask loaderTask;
	private final Context context;
	private MainExecutor mainExecutor;
	private IconCache iconCache;
	private AllAppsList allAppsList;
	/**
	 * Replaced wholesale by updateItems on the loader thread and read from other threads; volatile
	 * publishes the new reference, but the list itself is not synchronized.
	 */
	private volatile ArrayList<AppInfo> items;
	/**
	 * One instance is reused for every change: packages accumulate in its map and each run
	 * processes whatever is pending at that moment.
	 */
	private PackageChangeTask packageChangeTask;
	private CellSaver cellSaver;
	private boolean desktopInitialized;

	private static T2LauncherDao sInstance;

	static{
		loaderThread.start();
		loaderHandler = new Handler(loaderThread.getLooper());
	}
	/**
	 * Private so instances come only from getInstance; the context passed to the first call is
	 * kept for all provider and package manager access.
	 */
	private T2LauncherDao(final Context context){
		mainExecutor = new MainExecutor();
		items = new ArrayList<AppInfo>();
		packageChangeTask = new PackageChangeTask();
		this.context = context;
		iconCache = new IconCache(context);
		allAppsList = new AllAppsList(iconCache);
		cellSaver = CellSaver.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug(TAG, "onReceive intent=" + intent);
		final String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// Package broadcasts carry a package URI, whose scheme-specific part is the package
			// name.
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

			if (packageName == null || packageName.length() == 0) {
				return;
			}

			// Op codes: 1 add, 2 update, 3 remove, 4 unavailable. A REMOVED with EXTRA_REPLACING
			// maps to 0 and is ignored, and the ADDED that follows a replacement maps to 2, so an
			// app upgrade becomes one update.
			int op = 0;
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = 2;
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (!replacing) op = 3;
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) op = 1;
				else op = 2;
			}
			
			if (op != 0) {
				// Keyed by package, so a later op replaces an earlier pending one; ADDED (1)
				// followed by CHANGED (2) before the task runs leaves only 2.
				packageChangeTask.addPendingPackage(packageName, op);
				// The task is posted only in normal or uninstall mode; in any other mode the op
				// stays pending and MoveController is only flagged with setNeedsSave.
				if(MoveController.getInstance().getMode() == Mode.MODE_NORMAL
						|| MoveController.getInstance().getMode() == Mode.MODE_UNINSTALL){
					this.schedulePackageChanges(packageChangeTask);
				}else{
					MoveController.getInstance().setNeedsSave(true);
				}

			}
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			final String[] packages = intent.getStringArrayExtra(
					Intent.EXTRA_CHANGED_PACKAGE_LIST);
			for(int i=0;i<packages.length;i++){
				packageChangeTask.addPendingPackage(packages[i], 1);
			}
			// This branch, and the unavailable branch below, post only in MODE_NORMAL, whereas
			// single package actions also accept MODE_UNINSTALL.
			if(MoveController.getInstance().getMode() == Mode.MODE_NORMAL){
				this.schedulePackageChanges(packageChangeTask);
			}else{
				MoveController.getInstance().setNeedsSave(true);
			}
			
			// Schedule a new load to ensure this change gets
			// reflected in our adapter
			reloadIfNeeded();
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            final String[] packages = intent.getStringArrayExtra(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if(packages != null){
                for(int i=0;i<packages.length;i++){
                    // PackageChangeTask treats op 4 the same as a removal (3).
                    packageChangeTask.addPendingPackage(packages[i], 4);
                }
            }
            if(MoveController.getInstance().getMode() == Mode.MODE_NORMAL){
				this.schedulePackageChanges(packageChangeTask);
			}else{
				MoveController.getInstance().setNeedsSave(true);
			}
        }
	}
	/**
	 * Invalid badges are dropped before posting; the saving and list updates happen on the loader
	 * thread.
	 */
	public void updateBadge(final BadgeInfo info){
		if(info == null || TextUtils.isEmpty(info.packageName)
				|| TextUtils.isEmpty(info.className)) {
			return ;
		}
		loaderHandler.post(new BadgeUpdateTask(info));
	}
	public void setCallbacks(Callbacks callbacks) {
        synchronized (callbacksLock) {
            callbacksRef = new WeakReference<Callbacks>(callbacks);
        }
    }

	public Callbacks getCallbacks() {
        synchronized (callbacksLock) {
            return callbacksRef != null ? callbacksRef.get() : null;
        }
    }
	/**
	 * Synchronized so concurrent first calls create a single instance; the context of any later
	 * call is ignored.
	 */
	public static synchronized T2LauncherDao getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new T2LauncherDao(context);
		}
		return sInstance;
	}
	/**
	 * The launcher has chosen its first desktop: the app list is loaded then, once.
	 */
	public void setDesktopInitialized(boolean initialized){
		// Only a false to true transition starts a load, so repeated true calls do nothing, while
		// setting false and then true again loads once more.
		boolean firstTime = initialized && !desktopInitialized;
		desktopInitialized = initialized;
		if(firstTime){
			startLoader(true);
		}
	}
	/**
	 * The desktop's items in their order: apps and folders (with their apps in children).
	 */
	public ArrayList<AppInfo> getItems(){
		return items;
	}
	public void startLoader(boolean isLaunching){
		AppLog.debug(TAG, "startLoader isLaunching=" + isLaunching); 
		// Without callbacks nothing is posted. With isLaunching true, stopLoader is skipped by the
		// short-circuit and any earlier task keeps running. Otherwise the earlier task is
		// cancelled and its launching flag carried over: a queued launch load followed by
		// startLoader(false) yields a new task with launching true.
		if (getCallbacks() != null) {
			// Don't bother to start the thread if we know it's not going to do anything
			// If there is an existing LoaderTask running that hasn't yet determined if it should
			// keep running, stop that thread, so we can replace it.
			boolean loadingWasStopped = isLaunching || stopLoader();
	        synchronized (loaderLock) {
	            loaderTask = new LoaderTask(loadingWasStopped);
	        }
	        loaderHandler.post(loaderTask);
		}
	}
	/**
	 * Cancels the current task outside the lock and reports whether it was a launching load, so
	 * that the replacement keeps that flag.
	 */
	private boolean stopLoader() {
        boolean isLaunching = false;
        LoaderTask oldTask;
        synchronized (loaderLock) {
            oldTask = loaderTask;
        }
        if (oldTask != null) {
            if (oldTask.isLaunching()) {
                isLaunching = true;
            }
            oldTask.cancel();
        }
        return isLaunching;
    }
	void schedulePackageChanges(PackageChangeTask task){
		
		loaderHandler.post(task);
	}
	/**
	 * Runs the pending package changes after a delay.
	 */
	public void scheduleDelayedChanges(){
		// The delay lets changes queued within 3000 ms be handled in a single run of the shared
		// task.
		loaderHandler.postDelayed(packageChangeTask, 3000L);
	}

    /**
     * 试图修复集合信息的过程中，同时检查异常数据并纠正
     */
    protected void updateItems(final List<AppInfo> itemsInDB) {
    	// Reconciles the given items with the stored rows. New items are inserted first at
    	// cellIndex 0, 1 and so on; known items keep their id and container, with cellIndex
    	// shifted past the new ones. Rows with no item are deleted, items whose folder is gone are
    	// moved to the desktop, and folders are rebuilt from their rows. If the query returns no
    	// cursor, nothing is written and items is left unchanged.
    	final ContentResolver contentResolver = context.getContentResolver();
		final SparseArray<AppInfo> folders = new SparseArray<AppInfo>();
		final HashMap<ComponentName, AppInfo> exsitingApp = new HashMap<ComponentName, AppInfo>();
		final List<AppInfo> currentItems = new ArrayList<AppInfo>();
		final Cursor cursor = contentResolver.query(AppItemUris.CONTENT_URI,
				null, null, null, null);
		// Flattening non -1 folders into their children lets this take either freshly loaded apps
		// or the current items list; folders are rebuilt below from their own rows.
		for(AppInfo app: itemsInDB){
			// items with recommend type -2 are skipped
			if(-2 != app.recommendType){
				if(app.itemType == 2){
					// a folder with recommend type -1 is kept as a whole, others contribute their children
					if(-1 == app.recommendType){
						currentItems.add(app);
					}else{
						currentItems.addAll(app.children);
					}
				}else{
					currentItems.add(app);
				}
			}
		}
		
		// Counts desktop rows (container -100); items whose folder has vanished are appended after
		// them.
		int oldCount = 0;
		boolean needsSave = false;
		if(cursor != null){
			// moveToNext from before the first row: an empty table (the first run) reads no row.
			while(cursor.moveToNext()){
				final AppInfo item = readItem(cursor);
                // Folders other than recommend type -1 are indexed by row id for the child lookup;
                // rows of other kinds are matched by component, and rows without a component end
                // up in neither map.
                if(2 == item.itemType && -1 != item.recommendType){
                    folders.put(item.id, item);
                }else if(item.componentName != null){
                    exsitingApp.put(item.componentName, item);
                }
				if(item.container == -100){ 
					oldCount++;
				}
			}
			
			// set correct cellIndex to new items
            int newUsedCellIndex = 0;
            // First pass: unmatched items are inserted at once on this thread, so they have ids
            // before the next pass.
            for(int i = 0;i < currentItems.size();i++){
                final AppInfo appInfo = currentItems.get(i);
                final AppInfo tmp = exsitingApp.get(appInfo.componentName);
				if(tmp == null){
				    appInfo.cellIndex = newUsedCellIndex;
                    this.insertItem(appInfo);
                    newUsedCellIndex++;
				}
			}
            for(int i = 0;i < currentItems.size();i++){
                AppInfo appInfo = currentItems.get(i);
                AppInfo tmp = exsitingApp.get(appInfo.componentName);
				if(tmp != null){
					appInfo.id = tmp.id;
				    // Example: two new apps take cellIndex 0 and 1, so a stored app at cellIndex 5
				    // becomes 7.
				    appInfo.cellIndex = tmp.cellIndex + newUsedCellIndex;
					appInfo.container = tmp.container;
					// Removing the match leaves only rows with no current item in the map; these
					// are deleted below.
					exsitingApp.remove(tmp.componentName);
					this.updateItem(appInfo);
				}
				// items whose folder no longer exists go back to the desktop
				if(appInfo.container != -100){
                    if(folders.get(appInfo.container) == null){
                        appInfo.container = -100;
                        appInfo.cellIndex = oldCount;
                        this.updateItem(appInfo);
                        oldCount ++;
                    }else{
                        folders.get(appInfo.container).children.add(appInfo);
                        // The item now belongs to its folder's children; the index is stepped back
                        // so the element that shifted into position i is not skipped.
                        currentItems.remove(appInfo);
                        i--;
                    }
				}
			}
			if(!exsitingApp.isEmpty()){
				//remove the app that has been deleted
				for(AppInfo item : exsitingApp.values()){
					this.deleteItem(item);
					needsSave = true;
				}
			}
			// needsSave is never reset, so once it is set every folder after that point, and the
			// top level, is renumbered 0..n-1 in list order and saved.
			for(int f = 0;f < folders.size();f++){
				AppInfo folderInfo = folders.get(folders.keyAt(f));
				if(folderInfo.children.size() == 0){
					//a error folder
					deleteItem(folderInfo);
					needsSave = true;
				}else{
					currentItems.add(folderInfo);
					cellSaver.saveItems(folderInfo.children, false);
					if(needsSave){
						for(int i = 0;i < folderInfo.children.size();i++){
							AppInfo item = folderInfo.children.get(i);
							item.cellIndex = i;
						}
						this.saveItemPositions(folderInfo.children);
					}
				}
			}
			cellSaver.saveItems(currentItems, false);
			if(needsSave){
				for(int i = 0;i < currentItems.size();i++){
					AppInfo item = currentItems.get(i);
					item.cellIndex = i;
				}
				this.saveItemPositions(currentItems);
			}

			// The cast holds because currentItems was created as an ArrayList.
			this.items = (ArrayList<AppInfo>)currentItems;
		}
		
		if(cursor != null){
			cursor.close();
		}
    }
	
	
	
	/**
	 * Builds one AppInfo from the current row. launcherIntent stays null if the stored URI fails
	 * to parse, componentName is set only when both names are present, and only folders get a
	 * children list, which updateItems fills.
	 */
	private AppInfo readItem(Cursor cursor){
		final int cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
		final int cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
		final int spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
		final int spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
		final int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
		final int cellIndex = cursor.getInt(cursor.getColumnIndex("cellIndex"));
		final int isReplaced = cursor.getInt(cursor.getColumnIndex("isReplaced"));
		final int clickRepeat = cursor.getInt(cursor.getColumnIndex("click_repeat"));
		final int recommendType = cursor.getInt(cursor.getColumnIndex("recommend_type"));
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		final int container = cursor.getInt(cursor.getColumnIndex("container"));
		final String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
		final String className = cursor.getString(cursor.getColumnIndex("className"));
		final String launcherIntent = cursor.getString(cursor.getColumnIndex("launcherIntent"));
		final String title = cursor.getString(cursor.getColumnIndex("title"));
		Intent intent = null;
		try {
			intent = Intent.parseUri(launcherIntent, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = this.readIcon(cursor, cursor.getColumnIndex("itemIcon"), context);
		final AppInfo appInfo = new AppInfo();
		appInfo.cellX = cellX;
		appInfo.cellY = cellY;
		appInfo.spanX = spanX;
		appInfo.spanY = spanY;
		appInfo.title = title;
		appInfo.icon = bitmap;
		appInfo.itemType = itemType;
		appInfo.cellIndex = cellIndex;
		appInfo.launcherIntent = intent;
		appInfo.container = container;
		appInfo.isReplaced = isReplaced == 1 ? true : false;
		appInfo.clickRepeat = clickRepeat;
		appInfo.recommendType = recommendType;
		if(packageName != null && className != null){
			appInfo.componentName = new ComponentName(packageName, className);
		}
		if(itemType == 2){
			appInfo.children = new ArrayList<AppInfo>();
		}
		appInfo.id = id;
		return appInfo;
	}
	/**
	 * Returns null for a null blob, and for bytes that BitmapFactory cannot decode.
	 */
	private Bitmap readIcon(final Cursor cursor, final int columnIndex, final Context context) {
		Bitmap bitmap = null;
		byte[] bms = cursor.getBlob(columnIndex);
		if(bms != null){
			try {
				bitmap = BitmapFactory.decodeByteArray(bms, 0, bms.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * The row is addressed as ITEM_URI_PREFIX plus the id. The delete runs inline on the loader
	 * thread and is posted there from any other thread.
	 */
	public void deleteItem(final AppInfo appInfo){
		this.runOnLoaderThread(new Runnable(){
			@Override
			public void run() {
				context.getContentResolver().delete(Uri.parse(AppItemUris.ITEM_URI_PREFIX + String.valueOf(appInfo.id)), null, null);
			}
			
		});
	}
	/**
	 * Runs synchronously on the calling thread, unlike update and delete. The new id comes from
	 * the last path segment of the returned URI; if the insert returns null, the id keeps its
	 * previous value.
	 */
	public void insertItem(AppInfo app){
		ContentValues cv = toContentValues(app);
		Uri uri = context.getContentResolver().insert(AppItemUris.CONTENT_URI, cv);
		if(uri != null){
			app.id = Integer.parseInt(uri.getLastPathSegment());
		}
	}
	/**
	 * Neither the id nor the icon is written. A null launcher intent is stored as an empty string.
	 */
	private ContentValues toContentValues(final AppInfo appInfo){
		ContentValues cv = new ContentValues();
		cv.put("cellIndex", appInfo.cellIndex);
		cv.put("spanX", appInfo.spanX);
		cv.put("spanY", appInfo.spanY);
		cv.put("packageName", appInfo.packageName);
		cv.put("className", appInfo.className);
		cv.put("itemType", appInfo.itemType);
		cv.put("isReplaced", appInfo.isReplaced ? 1 : 0);
		cv.put("container", appInfo.container);
		cv.put("click_repeat", appInfo.clickRepeat);
		cv.put("recommend_type", appInfo.recommendType);
		cv.put("launcherIntent", appInfo.launcherIntent != null ? appInfo.launcherIntent.toUri(0) : "");
		cv.put("title", appInfo.title);
		cv.put("cellX", appInfo.cellX);
		cv.put("cellY", appInfo.cellY);
		return cv;
	}
	
	
	/**
	 * Saves the badge, then copies it onto the first top-level non-folder item with the same
	 * package and class; apps inside folders are not updated here.
	 */
	private class BadgeUpdateTask implements Runnable{

		private BadgeInfo info = null;
		public BadgeUpdateTask(final BadgeInfo info) {
			this.info = info;
		}
		@Override
		public void run() {
			boolean updateRequired = false;
			//the info is invalid
			if(info == null || TextUtils.isEmpty(info.packageName)
					|| TextUtils.isEmpty(info.className)){
				return ;
			}
			BadgeStore.getInstance(context).saveBadge(info);
			
			// With no items loaded yet, the saved badge is applied by applyBadges at the next load
			// instead.
			if(items.size() > 0){
				//update badge info
				for(int i = 0;i < items.size();i++){
					AppInfo appInfo = items.get(i);
					if(appInfo.itemType != 2
							&& appInfo.packageName.equals(info.packageName)
							&& appInfo.className.equals(info.className)){
						appInfo.msgType = info.msgType;
						appInfo.msgCount = info.msgCount;
						updateRequired = true;
						break;
					}
				}
			}else{//nothing to update,because it's not loaded yet
				return ;
			}
			
			final Callbacks callbacks = getCallbacks();
            //already dismiss current launcher activity
            //or Launcher is loading
			if(callbacks == null){
                AppLog.warn(TAG,
                        "Nobody to tell about the new app, Launcher is probably loading.");
                return;
            }
			if(updateRequired){
				// The main thread notifies only if the same callbacks are still registered when
				// the runnable runs.
				mainExecutor.post(new Runnable() {
					@Override
					public void run() {
						Callbacks currentCallback = getCallbacks();
						if(callbacks == currentCallback && currentCallback != null){
							callbacks.onAppsChanged();
						}
					}
				});
			}
		}
		
	}
	/**
	 * One load pass. cancel is effective only before run starts or before loadAll returns.
	 */
	private class LoaderTask implements Runnable{
		private boolean launching;
		private boolean cancelled;
		
		LoaderTask(final boolean launching){
		    this.launching = launching;
		}
		boolean isLaunching() {
            return launching;
        }
		@Override
		public void run() {
			// A launching task starts at default priority and drops to background before loading,
			// so loadAndBindApps always runs at background priority.
			android.os.Process.setThreadPriority(launching ? android.os.Process.THREAD_PRIORITY_DEFAULT : android.os.Process.THREAD_PRIORITY_BACKGROUND);
			if(!cancelled){
				if(launching){
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				}
				loadAndBindApps();
		    }
			// Clears loaderTask only if it still points here, so a newer task registered meanwhile
			// is kept.
			synchronized (loaderLock) {
	            if (loaderTask == this) {
	                loaderTask = null;
	            }
	        }
		}
		/**
		 * The launchable apps of the package manager are matched with the app_item rows
		 * (updateItems inserts, renumbers and deletes rows), get their stored badges, and the
		 * launcher is told on the main thread.
		 */
		private void loadAndBindApps(){
			// Cancellation is checked after the slow package manager query, so a task cancelled
			// during it skips the reconciliation.
			final List<AppInfo> apps = allAppsList.loadAll(context);
			if(cancelled){
				return;
			}
			updateItems(apps);
			// Badges are applied to the list that updateItems has just published.
			BadgeStore.getInstance(context).applyBadges(items);
			final Callbacks callbacks = getCallbacks();
			if(callbacks == null){
				AppLog.warn(TAG, "Nobody to tell about the loaded apps.");
				return;
			}
			mainExecutor.post(new Runnable() {
				@Override
				public void run() {
					if(callbacks == getCallbacks()){
						callbacks.onAppsChanged();
						callbacks.onLoadFinished();
					}
				}
			});
		}
		/**
		 * The flag is set under the task's own monitor; run reads it at start and again after
		 * loadAll.
		 */
		public void cancel(){
			synchronized (this) {
				cancelled = true;
				notify();
			}
		}
	}
	/**
	 * Only stored badges are cleared here; the list and provider rows are handled elsewhere.
	 */
	private void unbindItems(ArrayList<AppInfo> removeApps){
		if (removeApps != null && removeApps.size() > 0) {
			final BadgeStore store = BadgeStore.getInstance(context);
			for (int i = 0; i < removeApps.size(); i++) {
				final AppInfo app = removeApps.get(i);
				if(app != null){
					// Remove badge info when uninstall it
					store.removeBadge(app.packageName, app.className);
				}
			}
		}
    }
	/**
	 * Each removed app is matched by component, either as a folder child or as a top-level item,
	 * and only its first match is removed. A folder emptied here stays in items until updateItems
	 * deletes it.
	 */
	private void removeItemsInMemory(ArrayList<AppInfo> removeApps) {
        for (int i = 0; i < removeApps.size(); i++) {
            AppInfo info = removeApps.get(i);
            search:
            for(int j = 0;j < items.size();j++){
            	AppInfo existingItem = items.get(j);
            	if(existingItem.itemType == 2){
            		for(int k = 0;k < existingItem.children.size();k++){
            			final AppInfo inFolder = existingItem.children.get(k);
            			if(info.componentName.equals(inFolder.componentName)){
            				existingItem.children.remove(inFolder);
            				// The labeled break leaves both loops; the plain break below also ends
            				// the search, because it exits the only loop there.
            				break search;
            			}
            		}
            	}else{
            		if(info.componentName.equals(existingItem.componentName)){
            			items.remove(existingItem);
            			break;
            		}
            	}
            	
            }
        }
    }
	
	/**
	 * The new AppInfo takes over the old entry's id, cellIndex and container, so the provider row
	 * stays the same.
	 */
	private void updateItemsInMemory(ArrayList<AppInfo> updatedApps) {
        for (int i = 0; i < updatedApps.size(); i++) {
            AppInfo info = updatedApps.get(i);
            search:
            for(int j = 0;j < items.size();j++){
        		AppInfo existingItem = items.get(j);
        		if(existingItem.itemType == 2){
            		for(int k = 0;k < existingItem.children.size();k++){
            			final AppInfo inFolder = existingItem.children.get(k);
            			if(info.componentName.equals(inFolder.componentName)){
            				info.id = inFolder.id;
                            info.cellIndex = inFolder.cellIndex;
                            info.container = inFolder.container;
            				existingItem.children.remove(inFolder);
            				// The replacement takes over the old id, cellIndex and container and
            				// goes back to the list position of the removed entry.
            				existingItem.children.add(k, info);
            				break search;
            			}
            		}
            	}else{
            		if(info.componentName.equals(existingItem.componentName)){
            			info.id = existingItem.id;
                        info.cellIndex = existingItem.cellIndex;
                        info.container = existingItem.container;
            			items.remove(existingItem);
            			// Reinserted at its cellIndex rather than at j; ArrayList.add throws if
            			// that index exceeds the list size after the removal.
            			items.add(info.cellIndex, info);
            			break;
            		}
            	}
            }
        }
    }
	/**
	 * Starts a non-launching load only when callbacks exist and report they are not loading;
	 * startLoader then cancels any queued task.
	 */
	public void reloadIfNeeded(){
		final Callbacks callbacks = getCallbacks();
		if((callbacks != null && !callbacks.isLoading())){
			startLoader(false);
		}
	}
	/**
	 * onAppsChanged and onLoadFinished are called on the main thread through mainExecutor;
	 * isLoading is called on the thread calling reloadIfNeeded.
	 */
	public interface Callbacks {
        public void onAppsChanged();
        public boolean isLoading();
		public void onLoadFinished();
    }
	private class PackageChangeTask implements Runnable{
		HashMap<String, Integer> pendingPackages = new HashMap<String, Integer>();
		/**
		 * Keyed by the first argument, so a later op for the same key replaces the earlier one.
		 */
		public void addPendingPackage(String className, Integer op){
			synchronized (pendingPackages) {
				pendingPackages.put(className, op);
			}
		}
		@Override
		public void run() {
			ArrayList<AppInfo> updatedApps = null;
			final Context context = T2LauncherDao.this.context;
			ArrayList<AppInfo> removedApps = null;
			ArrayList<AppInfo> addedApps = null;
			
			final Set<Map.Entry<String, Integer>> entrys;
			synchronized (pendingPackages) {
				// Works on a copy so that onReceive can keep adding while this run processes it.
				entrys = new HashMap<String, Integer>(pendingPackages).entrySet();
			}
			// The mode is checked again at run time, because delayed or queued runs may happen
			// after the mode has changed.
			if(MoveController.getInstance().getMode() == Mode.MODE_NORMAL
					|| MoveController.getInstance().getMode() == Mode.MODE_UNINSTALL){
				for(Map.Entry<String, Integer> entry : entrys){
					switch (entry.getValue()) {
					case 1:
						AppLog.debug(TAG, "mAllAppsList.addPackage " + entry.getKey());
						allAppsList.addPackage(context, entry.getKey());
						break;
					case 2:
						AppLog.debug(TAG, "mAllAppsList.updatePackage " + entry.getKey());
						// Updates to the launcher's own package are not applied to the app list.
						if(!entry.getKey().equals("com.renmetor.launcher")){
							allAppsList.updatePackage(context, entry.getKey());
						}
						break;
					case 3:
					case 4:
						AppLog.debug(TAG, "mAllAppsList.removePackage " + entry.getKey());
						allAppsList.removePackage(entry.getKey());
						break;
					default:
						break;
					}
				}
				// Each change list is taken and replaced with a fresh one, so every change is
				// handed out once; when callbacks are missing, the taken lists are dropped.
				if (T2LauncherDao.this.allAppsList.addedApps.size() > 0) {
					addedApps = allAppsList.addedApps;
					allAppsList.addedApps = new ArrayList<AppInfo>();
				}
				if (allAppsList.removedApps.size() > 0) {
					removedApps = allAppsList.removedApps;
					allAppsList.removedApps = new ArrayList<AppInfo>();
				}
				if (allAppsList.updatedApps.size() > 0) {
					updatedApps = allAppsList.updatedApps;
					allAppsList.updatedApps = new ArrayList<AppInfo>();
                }
				final Callbacks callbacks = getCallbacks();
	            //already dismiss current launcher activity
	            //or Launcher is loading
				if(callbacks == null){
	                AppLog.warn(TAG,
	                        "Nobody to tell about the new app.  Launcher is probably loading.");
	            }else{
	            	boolean updateRequired = false;
	            	if(addedApps != null){
						//add all to AppInfo list
	            		items.addAll(addedApps);
	            		updateRequired = true;
					}
					
					if(updatedApps != null){
						updateItemsInMemory(updatedApps);
						updateRequired = true;
					}
					
					if (removedApps != null) {
						removeItemsInMemory(removedApps);
						unbindItems(removedApps);
						updateRequired = true;
					}
					
					if(updateRequired){
						// The processed entries are cleared only when something changed and callbacks
						// exist; otherwise entries stay and are retried on the next run.
						synchronized (pendingPackages) {
							for(Map.Entry<String, Integer> entry : entrys){
								// An entry is removed only if its op is unchanged, so an op that
								// arrived for the same package during this run stays pending.
								if(entry.getValue().equals(pendingPackages.get(entry.getKey()))){
									pendingPackages.remove(entry.getKey());
								}
							}
						}
						// Reconciles the edited list with the provider: new rows get ids, rows of
						// removed apps are deleted and folders are rebuilt.
						updateItems(items);
						mainExecutor.post(new Runnable() {
							@Override
							public void run() {
								Callbacks currentCallback = getCallbacks();
								if(callbacks == currentCallback && currentCallback != null){
					                callbacks.onAppsChanged();
								}
							}
						});
					}
					// Posted whenever callbacks exist, even when nothing changed.
					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							Callbacks currentCallback = getCallbacks();
							if(callbacks == currentCallback && currentCallback != null){
								callbacks.onLoadFinished();
							}
						}
					});
	            }

			}else{
				MoveController.getInstance().setNeedsSave(true);
			}
		
		}
		
	}
	/**
	 * Builds one update per item, setting cellIndex, container, cellX and cellY by id, and skips
	 * items of recommend type -2. The fields are read when the runnable runs, not when the method
	 * is called, and batch failures are only printed.
	 */
	public void saveItemPositions(final List<AppInfo> infoList){
		this.runOnLoaderThread(new Runnable() {
			@Override
			public void run() {
				//save all changes
                final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for(int i = 0;i < infoList.size();i++){
                    final AppInfo appInfo = infoList.get(i);
                    if(appInfo.recommendType == -2){
                        continue;
                    }
                    final ContentProviderOperation op =
                            ContentProviderOperation.newUpdate(
                                Uri.parse(AppItemUris.ITEM_URI_PREFIX + String.valueOf(appInfo.id))).
                                withValue("cellIndex", appInfo.cellIndex).
                                withValue("container", appInfo.container).
                                withValue("cellX", appInfo.cellX).
                                withValue("cellY", appInfo.cellY).
                                build(); 
                    operations.add(op);
                }
                try {
                    context.getContentResolver().applyBatch("com.renmetor.launcher.AppItem", operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
		});
	}
	/**
	 * Rewrites the whole row with this item's current values, found by id.
	 */
	public void updateItem(final AppInfo appInfo) {
		this.runOnLoaderThread(new Runnable() {
			@Override
			public void run() {
				ContentValues cv = toContentValues(appInfo);
				context.getContentResolver().update(Uri.parse(AppItemUris.ITEM_URI_PREFIX + String.valueOf(appInfo.id)), cv, null, null);
			}
		});
	}
	/**
	 * Increment the click counter.
	 */
    public void incrementClickCount(final AppInfo appInfo){
        // Matches on package name alone and counts only the first top-level item; apps inside
        // folders are not searched.
        for(int i = 0;i < items.size();i++){
            AppInfo tmpInfo = items.get(i);
            if(appInfo.packageName.equals(tmpInfo.packageName)){
                tmpInfo.clickRepeat++;
                updateItem(tmpInfo);
                break;
            }
        }
    }
	/**
	 * The loader HandlerThread's id is its native tid, so comparing it with myTid detects the
	 * loader thread. Writes there run inline, in order, within the current task rather than after
	 * it.
	 */
	private void runOnLoaderThread(Runnable runnable){
		if(loaderThread.getThreadId() == android.os.Process.myTid()){
			runnable.run();
		}else{
			loaderHandler.post(runnable);
		}
	}
	/**
	 * The whole icon cache is cleared, then only this item's icon is cached again from the first
	 * activity that resolves its intent.
	 */
	public void launchItem(final AppInfo appInfo){
		iconCache.clear();
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(appInfo.launcherIntent, 0);
		if(infos.size() > 0){
			ResolveInfo resolveInfo = infos.get(0);
			iconCache.cacheIcon(appInfo, resolveInfo);
		}
	}
	public IconCache getIconCache() {
		return iconCache;
	}
}
