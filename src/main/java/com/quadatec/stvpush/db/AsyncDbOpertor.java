/*
 * Gives the app one shared way into the PushMsg, RegisterInfo, ForwardAppInfo and HbData tables of
 * the database that ExternalDbHelper supplies. Inserts, updates, deletes and queryMsg are wrapped
 * in Runnables and queued on one worker thread, so they run one at a time in call order and the
 * caller returns at once. After changing a table, several of these tasks call AppInfoManager,
 * ForwardAppManager or HbDataManager to reload their in-memory copies. The get* methods instead
 * query on the calling thread and map each cursor row into a model object, and every method shares
 * the one database handle taken when the singleton is built.
 */
package com.quadatec.stvpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.manager.ForwardAppManager;
import com.quadatec.stvpush.manager.HbDataManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.ForwardAppEntity;
import com.quadatec.stvpush.model.HbDataEntity;
import com.quadatec.stvpush.model.MsgEntity;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncDbOpertor {
	/**
	 * Fetched once in the constructor; every synchronous read and every queued task uses this same
	 * handle.
	 */
	private SQLiteDatabase mDatabase;
	private static AsyncDbOpertor sInstance;
	/**
	 * Created once per instance; its single thread is where every asynchronous task of this class
	 * runs.
	 */
	QueryDatabaseExecutor mDbExecutor;
	
	/**
	 * Kept from the first getInstance call and passed to the manager reload calls; contexts given
	 * on later calls are ignored.
	 */
	private Context mContext;
	
	private AsyncDbOpertor (Context context) {
		mContext = context;
		mDatabase = ExternalDbHelper.getDatabase();
		if(mDbExecutor == null) {
			mDbExecutor = new QueryDatabaseExecutor();
		}
	}
	
	/**
	 * Synchronized so that two threads calling this at once cannot build two instances with two
	 * executors.
	 */
	public synchronized static AsyncDbOpertor getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new AsyncDbOpertor(context);
		}
		return sInstance;
	}
	
	/**
	 * Queues an insert of one PushMsg row copied from the entity's fields.
	 */
	public void insertMsg(final MsgEntity msgEntity) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("msg_id", msgEntity.getMsgId());
				values.put("msg_type", msgEntity.getMsgType());
				values.put("reg_id", msgEntity.getRegId());
				values.put("pkg", msgEntity.getPackageName());
				values.put("content", msgEntity.getContent());
				values.put("try_count", msgEntity.getTryCount());
				values.put("status", msgEntity.getStatus());
				values.put("expire", msgEntity.getExpire());
				// currentTimeMillis is read when the task runs, not when insertMsg is called, and
				// is stored as text in this pattern.
				values.put("timestamp", StringUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				values.put("last_send", msgEntity.getLastSend());

				// insert message into db.
				if (-1 == mDatabase.insert("PushMsg", "", values)) {
					// A failed insert is only logged; the caller has already returned and is never
					// told.
					LogUtils.e("Insert to db fail. MsgId: " + msgEntity.getMsgId());
				}
			}
		};
		mDbExecutor.execute(run);
	}
	/**
	 * Queues an insert of a RegisterInfo row, then a reload of AppInfoManager; a null entity or
	 * null package is dropped silently.
	 */
	public void insertRegisterInfo(final AppEntity appEntity) {
		Runnable run = new Runnable() {

			@Override
			public void run() {

				if (appEntity == null || appEntity.getPackageName() == null) {
					return;
				}
				
				// Packages stay unique: if any row already has this pkg the new entity is
				// discarded, not merged, so changes to its token or reg_id need updateRegisterInfo
				// instead.
				Cursor cursor = mDatabase.query("RegisterInfo", null, "pkg=?", new String[]{appEntity.getPackageName()}, null, null, null);
				
				try {
					if (cursor.moveToFirst()) {
						LogUtils.i("Exist the same pkg: " + appEntity.getPackageName() + " in database.");
						return;
					}
					
					ContentValues values = new ContentValues();
					values.put("app_id", appEntity.getAppId());
					values.put("app_key", appEntity.getAppKey());
					values.put("token", appEntity.getToken());
					values.put("pkg", appEntity.getPackageName());
					values.put("sdk_version", appEntity.getSdkVersion());
					values.put("reg_id", appEntity.getRegId());
					values.put("reg_status", appEntity.getRegStatus());
					values.put("msg_id", appEntity.getMsgID());
					// Stored as epoch milliseconds, whereas PushMsg keeps its timestamp as
					// formatted text.
					values.put("timestamp", System.currentTimeMillis());

					LogUtils.i("Insert app info into register info table!");
					if (-1 == mDatabase.insert("RegisterInfo", "", values)) {
						LogUtils.e("Insert to register info table fail ");
					}
					// insert or update to runtime app info.
					AppInfoManager.initApps(mContext);
				} catch (Exception e) {
					// Only failures inside the try are caught and logged; the query above runs
					// before it.
					LogUtils.e("Error happened when insert RegisterInfo");
				} finally {
					if (cursor != null) {
						cursor.close();
					}					
				}
			}
		};
		mDbExecutor.execute(run);
	}

	/**
	 * Runs on the caller's thread, not the executor, so writes still waiting in the queue are not
	 * yet visible here.
	 */
	public Vector<AppEntity> getAppEntities() {
		Vector<AppEntity> appInfos = new Vector<AppEntity>();
		Cursor cursor = null;
		try {
			// Query every app info has already registered.
			String selection = "reg_status>=?";
			String[] selectionArgs = { "1" };
			cursor = mDatabase.query("RegisterInfo", null, selection, selectionArgs, null, null, null);
			AppEntity appEntity = null;
			while (cursor != null && cursor.moveToNext()) {
				appEntity = createAppInfo(cursor);
				// Keeps the first row seen for each app_id or pkg; a later duplicate is left out
				// and its row is queued for deletion by checkRepeat.
				if (checkRepeat(appInfos, cursor, appEntity)) {
					appInfos.add(appEntity);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appInfos;
	}

	/**
	 * Returns true when appEntity shares neither app_id nor pkg with any entry already collected,
	 * meaning it should be added. On the first match it queues deletion of the cursor's current
	 * row and returns false. Example: collected (app_id 1, pkg P), next row (app_id 2, pkg P)
	 * matches on pkg, so row 2's id is queued for deletion and the entity is skipped. The delete
	 * runs later on the worker, so the row is still in the table when this returns.
	 */
	public boolean checkRepeat(Vector<AppEntity> appInfos, Cursor cursor, AppEntity appEntity) {
		boolean repeat = true;
		for(AppEntity app : appInfos) {
			if (app.getAppId().equals(appEntity.getAppId()) || app.getPackageName().equals(appEntity.getPackageName())) {
				//删除数据库中重复的数据
				LogUtils.i("AppId: " + appEntity.getAppId() + " has exist, delete from db.");
				// Needs the cursor still on the row that produced appEntity, since the id is read
				// from it here.
				this.deleteRegisterInfoById(cursor.getString(cursor.getColumnIndex("id")));
				repeat = false;
				break;
			}
		}
		return  repeat;
	}
	
	/**
	 * Reads only the cursor's current row without moving it; callers position the cursor first.
	 * The id column is not copied.
	 */
	private AppEntity createAppInfo(Cursor cursor) {
		AppEntity appEntity = new AppEntity();
		appEntity.setAppID(cursor.getString(cursor.getColumnIndex("app_id")));
		appEntity.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
		appEntity.setPackageName(cursor.getString(cursor.getColumnIndex("pkg")));
		appEntity.setSdkVersion(cursor.getInt(cursor.getColumnIndex("sdk_version")));
		appEntity.setToken(cursor.getString(cursor.getColumnIndex("token")));
		appEntity.setMsgID(cursor.getLong(cursor.getColumnIndex("msg_id")));
		appEntity.setRegId(cursor.getString(cursor.getColumnIndex("reg_id")));
		appEntity.setRegStatus(cursor.getInt(cursor.getColumnIndex("reg_status")));
		appEntity.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		return appEntity;
	}

	/**
	 * msg_id is bound as its decimal string; no AppInfoManager reload follows any PushMsg delete.
	 */
	public void deleteMsg(final long msgId) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Delete message from db.
				mDatabase.delete("PushMsg", "msg_id=?", new String[]{msgId
						+ ""});
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Removes every message stored for the package, whatever its msg_id.
	 */
	public void deleteMsg(final String pkg) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Delete message from db.
				mDatabase.delete("PushMsg", "pkg=?", new String[]{pkg});
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * A row is removed only when both pkg and msg_id match.
	 */
	public void deleteMsg(final String pkg, final long msgId) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Delete message from db.
				mDatabase.delete("PushMsg", "pkg=? and " +
						"msg_id=?", new String[]{pkg, msgId + ""});
			}
		};
		mDbExecutor.execute(run);
	}

	/**
	 * A null where clause makes SQLiteDatabase delete every row of the table.
	 */
	public void deleteAllMsg() {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// delete all message from db.
				mDatabase.delete("PushMsg", null, new String[]{});
			}
		};
		mDbExecutor.execute(run);
	}

	/**
	 * The log line runs at once on the caller's thread; the delete and the AppInfoManager reload
	 * happen later on the worker.
	 */
	public void deleteRegisterInfoByAppId(final String appId) {
		LogUtils.i("Delete app register info where appid = " + appId);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				mDatabase.delete("RegisterInfo", "app_id=?", new String[]{appId});
				AppInfoManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Called only from checkRepeat; unlike the other register deletes it does not reload
	 * AppInfoManager.
	 */
	private void deleteRegisterInfoById(final String rowId) {
		LogUtils.i("Delete app register info where id = " + rowId);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				mDatabase.delete("RegisterInfo", "id=?", new String[]{rowId});
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Same as deleteRegisterInfoByAppId but matched on pkg.
	 */
	public void deleteRegisterInfoByPkg(final String pkg) {
		LogUtils.i("Delete app register info where pkg = " + pkg);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				mDatabase.delete("RegisterInfo", "pkg=?", new String[]{pkg});
				AppInfoManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Runs caller-supplied SQL on the worker, so it sees every write queued before it. The result
	 * must include the id, msg_id, msg_type, reg_id, pkg, content, try_count, status, expire and
	 * last_send columns, since each is read by name.
	 */
	public void queryMsg(final Handler handler, final String sql, final String[] selectArgs) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				Cursor cursor = mDatabase.rawQuery(sql, selectArgs);
				try {
					List<MsgEntity> msgEntities = new ArrayList<MsgEntity>();
					while (cursor.moveToNext()) {
						MsgEntity msgEntity = new MsgEntity();
						msgEntity.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
						msgEntity.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
						LogUtils.i("query msgId : " + cursor.getLong(cursor.getColumnIndex("msg_id")));
						msgEntity.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
						msgEntity.setRegId(cursor.getString(cursor.getColumnIndex("reg_id")));
						msgEntity.setPackageName(cursor.getString(cursor.getColumnIndex("pkg")));
						msgEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
						msgEntity.setTryCount(cursor.getInt(cursor.getColumnIndex("try_count")));
						msgEntity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
						msgEntity.setExpire(cursor.getLong(cursor.getColumnIndex("expire")));
						msgEntity.setLastSend(cursor.getLong(cursor.getColumnIndex("last_send")));
						//添加查询到的数据到查询结果集
						msgEntities.add(msgEntity);
					}
					// The list, possibly empty, is posted with what 1018 and handled on the
					// handler's thread; if an exception occurs first, nothing is posted and only a
					// log line is written.
					Message msg = handler.obtainMessage();
					msg.what = 1018;
					msg.obj = msgEntities;
					handler.sendMessage(msg);
				} catch (Exception e) {
					LogUtils.e("query database fail!");
				} finally {
					cursor.close();
				}
			}
		};
		mDbExecutor.execute(run);
	}

	/**
	 * whereClause and whereArgs go to update unchanged, so a null clause updates every PushMsg
	 * row; afterwards AppInfoManager is reloaded.
	 */
	public void updateMsg(final ContentValues values, final String whereClause, final String[] whereArgs) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				LogUtils.i("update database !");
				mDatabase.update("PushMsg", values, whereClause, whereArgs);
				
				AppInfoManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Same pattern on RegisterInfo, followed by an AppInfoManager reload so the in-memory app list
	 * follows the table.
	 */
	public void updateRegisterInfo(final ContentValues values, final String whereClause, final String[] whereArgs) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				LogUtils.i("update registerinfo table!");
				mDatabase.update("RegisterInfo", values, whereClause, whereArgs);
				AppInfoManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}

	/**
	 * Synchronous; returns the first row with this app_id, or null when none matches.
	 */
	public AppEntity getAppById(String appid) {
		AppEntity appEntity = null;
		String selection = "app_id=?";
		String[] selectionArgs = { appid };
		Cursor cursor = mDatabase.query("RegisterInfo", null, selection, selectionArgs, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				appEntity = createAppInfo(cursor);
			}
		} finally {
			cursor.close();
		}
		return appEntity;
	}

	/**
	 * Synchronous; returns the first row with this pkg, or null. Rows added by insertRegisterInfo
	 * have unique packages.
	 */
	public AppEntity getAppByPkg(String pkg) {
		AppEntity appEntity = null;
		String selection = "pkg=?";
		String[] selectionArgs = { pkg };
		Cursor cursor = mDatabase.query("RegisterInfo", null, selection, selectionArgs, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				appEntity = createAppInfo(cursor);
			}
		} finally {
			cursor.close();
		}
		return appEntity;
	}
	
	/**
	 * Unlike insertRegisterInfo there is no duplicate check, so each call adds a new row;
	 * ForwardAppManager is reloaded after the insert.
	 */
	public void insertForwardAppInfo(final ForwardAppEntity appEntity) {
		Runnable run = new Runnable() {

			@Override
			public void run() {

				if (appEntity == null ) {
					return;
				}
				
				ContentValues values = new ContentValues();
				values.put("pkg", appEntity.getPackageName());
				values.put("serviceid", appEntity.getServiceId());
				values.put("sdk_version", appEntity.getSdkVersion());

				LogUtils.i("Insert forward app info into table!");
				if (-1 == mDatabase.insert("ForwardAppInfo", "", values)) {
					LogUtils.e("Insert to forward app table failed ");
				}
				// insert or update to runtime app info.
				ForwardAppManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Updates ForwardAppInfo with the given clause and args, then reloads ForwardAppManager.
	 */
	public void updateForwardAppInfo(final ContentValues values, final String whereClause, final String[] whereArgs) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				LogUtils.i("update forward app table!");
				mDatabase.update("ForwardAppInfo", values, whereClause, whereArgs);
				ForwardAppManager.initApps(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Reads every ForwardAppInfo row on the caller's thread, in cursor order, keeping duplicates.
	 */
	public Vector<ForwardAppEntity> getForwardAppEntities() {
		Vector<ForwardAppEntity> fappInfos = new Vector<ForwardAppEntity>();
		Cursor cursor = null;
		try {
			cursor = mDatabase.query("ForwardAppInfo", null, null, null, null, null, null);
			ForwardAppEntity appEntity = null;
			while (cursor != null && cursor.moveToNext()) {
				appEntity = new ForwardAppEntity();
				appEntity.setPackageName(cursor.getString(cursor.getColumnIndex("pkg")));
				appEntity.setServiceId(cursor.getString(cursor.getColumnIndex("serviceid")));
				appEntity.setSdkVersion(cursor.getInt(cursor.getColumnIndex("sdk_version")));
				fappInfos.add(appEntity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fappInfos;
	}
	
	/**
	 * Queues an HbData insert; the timestamp comes from the entity rather than the current time,
	 * and HbDataManager is reloaded afterwards.
	 */
	public void insertHbData(final HbDataEntity hbDataEntity) {
		Runnable run = new Runnable() {

			@Override
			public void run() {

				if (hbDataEntity == null ) {
					return;
				}
				
				ContentValues values = new ContentValues();
				values.put("network_type", hbDataEntity.getNetworkType());
				values.put("hb_interval", hbDataEntity.getHbInterval());
				values.put("timestamp", hbDataEntity.getTimetimeStamp());

				LogUtils.i("Insert heart beat data into table!");
				if (-1 == mDatabase.insert("HbData", "", values)) {
					LogUtils.e("Insert to heart beat data table failed ");
				}
				// insert or update to runtime heart beat data info.
				HbDataManager.initHbData(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Updates HbData with the given clause and args, then reloads HbDataManager.
	 */
	public void updateHbData(final ContentValues values, final String whereClause, final String[] whereArgs) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				LogUtils.i("update heart beat data table!");
				mDatabase.update("HbData", values, whereClause, whereArgs);
				HbDataManager.initHbData(mContext);
			}
		};
		mDbExecutor.execute(run);
	}
	
	/**
	 * Synchronous read of all HbData rows keyed by network_type.
	 */
	public Map<String, HbDataEntity> getHbDataEntities() {
		Map<String, HbDataEntity> hbMaps = new HashMap<String, HbDataEntity>();
		Cursor cursor = null;
		try {
			cursor = mDatabase.query("HbData", null, null, null, null, null, null);
			HbDataEntity appEntity = null;
			while (cursor != null && cursor.moveToNext()) {
				appEntity = new HbDataEntity();
				appEntity.setNetworkType(cursor.getString(cursor.getColumnIndex("network_type")));
				appEntity.setHbInterval(cursor.getInt(cursor.getColumnIndex("hb_interval")));
				appEntity.setTimetimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				// A later row with the same network_type replaces the earlier one: rows (X,
				// interval 60) then (X, interval 120) leave only the 120 entry in the map.
				hbMaps.put(appEntity.getNetworkType(), appEntity);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hbMaps;
	}
	
	// Single worker thread runs database tasks one by one; queued tasks are kept until they run.
	class QueryDatabaseExecutor {
		private static final int CORE_SIZE = 1;
		private static final int MAX_SIZE = 1;
		private static final long KEEP_TIME = 10;
		/**
		 * One worker thread with an unbounded queue, so tasks run strictly in submission order and
		 * none are dropped. Keep-alive only affects threads above the core size, and core
		 * equals max here, so it never applies.
		 */
		private ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, KEEP_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		
		private QueryDatabaseExecutor() {}
		
		/**
		 * If the worker is busy the task waits in the queue; an exception thrown by one task ends
		 * only that task, and ThreadPoolExecutor starts a new worker for later ones.
		 */
		public void execute (Runnable runnable) {
			pool.execute(runnable);
		}
	}
}
