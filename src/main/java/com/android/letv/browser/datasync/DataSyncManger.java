/*
 * Keeps the browser's bookmarks, history and settings in step with a remote account through one
 * shared instance that builds signed POST requests and hands them to the sync library's request
 * queue. At start or quit, requestVersion fetches the server's per-module versions, and
 * checkVersion then downloads stale modules or, at quit, flushes or drops pending changes before
 * the app exits. Each download is parsed and either replaces local data, replays pending local
 * edits held in actionQueue over the server copy, or, when the server result is rejected, uploads
 * local data instead. Edits made while running are merged into the first queued request or sent as
 * a new change request. Bookmark and history downloads report to notifySyncFinish, which closes
 * the loading dialog once both have arrived.
 */
package com.android.letv.browser.datasync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.R;
import com.android.letv.browser.bookmark.BookmarkUtils;
import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.common.utils.EncryptUtil;
import com.android.letv.browser.dialog.SyncLoadingDialog;
import com.android.letv.browser.history.HistoryUtils;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.network.NetworkMgr;
import com.le.data.sync.network.NetworkModel;
import com.le.data.sync.network.callback.NetworkResponse;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one instance from getInstance. All network callbacks below read and write the same
 * mParser, actionQueue, dialog and flags, so their outcomes depend on which responses arrive
 * first.
 */
public class DataSyncManger {
    private static DataSyncManger mInstance;
    /**
     * Created together with the instance in getInstance. It builds request bodies, parses
     * responses and saves returned version codes for every module.
     */
    private static SyncJsonManager mParser = null;
    /**
     * Message codes that mHandler compares msg.what against. They are non-final statics, so
     * dispatch uses whatever value they hold when a message arrives.
     */
    public static int HISTORY_UPLOAD = 11;
    public static int BOOKMARK_UPLOAD = 12;
    /**
     * Log tag taken from the simple name of the LeDataSync class, so this class logs under that
     * library's tag rather than its own name.
     */
    private static String TAG = LeDataSync.class.getSimpleName();

    private Context mContext;
    /**
     * JSON of the latest local edit: either a freshly built change body or the first queued
     * request after a merge. A download that is not a first sync and finds this non-null replays
     * it over the server data and then resets it to null.
     */
    private JSONObject actionQueue;

    /**
     * Created by totalDownload, then dismissed and set back to null by notifySyncFinish. It is
     * null whenever no full download is in progress.
     */
    private SyncLoadingDialog mSyncLoadDialog;

    /**
     * Completion flags for module 1 (bookmarks) and module 2 (history), set by notifySyncFinish.
     * Once both are true they close the dialog and are cleared together, ready for the next round.
     */
    private boolean isHistorySynced = false;
    private boolean isBookmarkSynced = false;

    /**
     * Creates the instance and the parser lazily inside the class lock, with the second null check
     * stopping two racing threads from both building one. The parser is assigned before the
     * instance, so any caller that gets a non-null instance from here also finds mParser set.
     */
    public static DataSyncManger getInstance() {
        if (mInstance == null) {
            synchronized (DataSyncManger.class) {
                if (mInstance == null) {
                    mParser = new SyncJsonManager();
                    mInstance = new DataSyncManger();
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs a full download unless local changes are still queued. In that case they are flushed
     * first and no download or dialog starts. Settings download too, but only bookmark and history
     * results count toward closing the dialog.
     */
    public void totalDownload() {
        if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
            LeDataSync.getImpl().syncDataImmediately();
        } else {
            // Uses mContext, so setContext must have been called before this runs. The dialog is
            // dismissed later through notifySyncFinish, not here.
            mSyncLoadDialog = new SyncLoadingDialog(mContext, R.style.SyncLoadingDialog);
            mSyncLoadDialog.show();
            bookmarkDownload(true);
            historyDownload(true);
            settingsDownload(true);
        }
    }

    /**
     * Asks the server for the current version of each module and passes the reply to checkVersion.
     * isStart picks the start path, which downloads stale modules, or the quit path, which settles
     * pending changes and then quits the app.
     */
    public void requestVersion(final boolean isStart) {
        JSONObject json = new JSONObject();
        try {
            // The account is the stored uid preference, or an empty string when none is saved. The
            // platform and browserType values match the other request bodies built in this class.
            json.put("account", SharePreferenceProperties.get("letv_uid", ""));
            json.put("platform", 1);
            json.put("browserType", "1");
            long currentTime = System.currentTimeMillis();
            // One timestamp feeds both the encrypted token and the URL builder, so the token and
            // the URL carry the same time.
            String encrytJsonStr = EncryptUtil.encrypt(currentTime);
            String totalVersionUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/TotalVersion",
                    encrytJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, "get total version url = " + totalVersionUrl);
                Log.i(TAG, "get total version json = " + json.toString());
            }
            // createSingleModel only builds the request object. It is sent by one of the two calls
            // below, chosen by isStart.
            NetworkModel model = LeDataSync.getImpl().post().url(totalVersionUrl).addParams("json", json.toString()).createSingleModel(new NetworkResponse() {

                @Override
                public void onSuccess(String msg) {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.i(TAG, "total version result = " + msg);
                    }
                    checkVersion(msg, isStart);
                }

                @Override
                public void onFailure(Throwable t) {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.e(TAG, "total version fail ", t);
                    }
                    // A failure at start is only logged. A failure at quit drops every queued
                    // model and quits the app, so any unsent changes are lost.
                    if (!isStart) {
                        NetworkMgr.getImpl().clearModel();
                        BaseApplication.getApplication().quitApp();
                    }
                }

            });
            // At start the model goes through execute. At quit it goes through quickExecute, the
            // path used when the app is about to exit.
            if (isStart) {
                NetworkMgr.getImpl().post().execute(model);
            } else {
                NetworkMgr.getImpl().post().quickExecute(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before totalDownload, because the loading dialog is built from this context.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Records that a module's download has finished, whether by failure, a rejected result or a
     * missing DownRes. Example: a call with 1 sets the bookmark flag; a later call with 2 finds
     * both flags true, dismisses the dialog and clears both. Any module number other than 1 or 2
     * changes nothing.
     */
    public void notifySyncFinish(int module) {
        // Integer.parseInt of "1" and "2" gives 1 and 2, the same type codes sent in the download
        // bodies.
        if (module == Integer.parseInt("1")) {
            isBookmarkSynced = true;
        } else if (module == Integer.parseInt("2")) {
            isHistorySynced = true;
        }
        // Flags are set by any bookmark or history download, not only one started by
        // totalDownload. A single result from an earlier sync can therefore stay recorded until
        // its partner module arrives.
        if (isBookmarkSynced && isHistorySynced) {
            if (mSyncLoadDialog != null) {
                mSyncLoadDialog.dismiss();
            }
            mSyncLoadDialog = null;
            isBookmarkSynced = false;
            isHistorySynced = false;
        }
    }

    /**
     * Compares server and client versions for modules "1", "2" and "3" (bookmarks, history,
     * settings). The client versions come from stored preferences, which default to "0".
     */
    private void checkVersion(String json, boolean isStart) {
        try {
            Map<String, String> totalVersion = mParser.getVersionInfoFromJson(new JSONObject(json));
            // Preferences are read as strings and parsed to long, so a stored "0" or a missing
            // value gives version 0.
            long bookmarkClientVersion = Long.parseLong(String.valueOf(SharePreferenceProperties.get("bookmark_version", "0")));
            long historyClientVersion = Long.parseLong(String.valueOf(SharePreferenceProperties.get("webhistory_version", "0")));
            long settingClientVersion = Long.parseLong(String.valueOf(SharePreferenceProperties.get("setting_version", "0")));
            // A module key missing from the reply leaves its server version at 0, which no client
            // version of 0 or more is below. That module then never downloads at start and never
            // blocks the flush at quit.
            long bookmarkServerVersion = 0;
            if (totalVersion.containsKey("1")) {
                bookmarkServerVersion = Long.parseLong(totalVersion.get("1"));
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "checkVersion bookmark sverver = " + bookmarkServerVersion
                            + "  client = " + bookmarkClientVersion);
                }
            }
            long historyServerVersion = 0;
            if (totalVersion.containsKey("2")) {
                historyServerVersion = Long.parseLong(totalVersion.get("2"));
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "checkVersion history sverver = " + historyServerVersion
                            + "  client = " + historyClientVersion);
                }
            }
            long settingServerVersion = 0;
            if (totalVersion.containsKey("3")) {
                settingServerVersion = Long.parseLong(totalVersion.get("3"));
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "checkVersion setting sverver = " + settingServerVersion
                            + "  client = " + settingClientVersion);
                }
            }
            // At start, only modules whose client version is strictly lower than the server's are
            // downloaded. Example: bookmark client 3, server 5 gives a download; history client 4,
            // server 4 gives none.
            if (isStart) {
                if (bookmarkClientVersion < bookmarkServerVersion) {
                    bookmarkDownload(true);
                }
                if (historyClientVersion < historyServerVersion) {
                    historyDownload(true);
                }
                if (settingClientVersion < settingServerVersion) {
                    settingsDownload(true);
                }
            } else {
                // At quit, pending changes are sent only when the client is at or above the server
                // on all three modules. Example: bookmarks 5 vs 5 and settings 2 vs 2, but history
                // 2 vs 4, goes to the else branch and the queue is cleared.
                if (bookmarkClientVersion >= bookmarkServerVersion &&
                        historyClientVersion >= historyServerVersion &&
                        settingClientVersion >= settingServerVersion) {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.i(TAG, "checkVersion when quit should sync immediately");
                    }
                    // Before flushing, resetVersion zeroes the stored version of each module found
                    // in the first queued request. A later start then sees those modules as behind
                    // any positive server version and downloads them again.
                    if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
                        String json1 = (String) ((NetworkModel) LeDataSync.getImpl().getRequestQueue().get(0)).getParams().get("json");
                        resetVersion(json1);
                        LeDataSync.getImpl().syncDataImmediately();
                    }
                    // Quit is called even when nothing was queued.
                    LeDataSync.getImpl().quit();
                } else {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.i(TAG, "checkVersion when quit should clear queue");
                    }
                    // The client is behind on some module, so the queued local changes are
                    // discarded instead of being sent over newer server data.
                    NetworkMgr.getImpl().clearModel();
                }
                // Both branches end in quitApp. A reply that fails JSON parsing goes to the catch
                // below, which runs neither branch.
                BaseApplication.getApplication().quitApp();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets stored module versions back to "0" so the next version check treats those modules as
     * out of date. An empty body or one that fails to parse resets all three; a parsed body resets
     * only the modules listed under its content object.
     */
    private void resetVersion(String json) {
        if (TextUtils.isEmpty(json)) {
            SharePreferenceProperties.set("bookmark_version", "0");
            SharePreferenceProperties.set("webhistory_version", "0");
            SharePreferenceProperties.set("setting_version", "0");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getJSONObject throws when "content" is absent. The catch then resets all three
                // versions, just as for an empty body.
                JSONObject content = jsonObject.getJSONObject("content");
                if (content.has("1")) {
                    SharePreferenceProperties.set("bookmark_version", "0");
                }
                if (content.has("2")) {
                    SharePreferenceProperties.set("webhistory_version", "0");
                }
                if (content.has("3")) {
                    SharePreferenceProperties.set("setting_version", "0");
                }
            } catch (JSONException e) {
                SharePreferenceProperties.set("bookmark_version", "0");
                SharePreferenceProperties.set("webhistory_version", "0");
                SharePreferenceProperties.set("setting_version", "0");
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param firstSync
     *            true 表示进入应用时的同步动作
     *            false 表示表示书签有修改后的同步动作
     */
    public void bookmarkDownload(final boolean firstSync) {
        // Download body for module type "1". The same signed-URL pattern is used for the history
        // ("2") and settings ("3") downloads.
        JSONObject json = new JSONObject();
        try {
            json.put("account", SharePreferenceProperties.get("letv_uid", ""));
            json.put("platform", 1);
            json.put("browserType", "1");
            json.put("type", "1");
            long currentTime = System.currentTimeMillis();
            String encrytJsonStr = EncryptUtil.encrypt(currentTime);
            String bookmarkDownloadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleDown",
                    encrytJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, "bookmarkdownload url = " + bookmarkDownloadUrl);
                logString("bookmarkdownload json = " + json.toString(), TAG);
            }
            NetworkModel model = LeDataSync.getImpl().post().url(bookmarkDownloadUrl)
                    .addParams("json", json.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                logString("bookmark down result json = " + response, TAG);
                            }
                            // The response is merged first and its version saved second. A reply
                            // that fails to parse here still went through analyzeBookmarkJson,
                            // which reports the module finished.
                            analyzeBookmarkJson(response, firstSync);
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.e(TAG, "bookmark download fail ", t);
                            }
                            // A network failure still reports module 1 finished, so a full
                            // download's dialog does not wait for bookmarks forever.
                            notifySyncFinish(Integer.parseInt("1"));
                        }

                    });
            // Goes through the library's post().execute, while edits below use enqueue.
            LeDataSync.getImpl().post().execute(model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: no DownRes, or a body that fails to parse, only reports completion; a
     * DownRes rejected by isResultCorrect, or a malformed one, uploads the local bookmarks;
     * otherwise the server list is applied locally.
     */
    private void analyzeBookmarkJson(String response, boolean firstSync) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("DownRes")) {
                try {
                    JSONObject res = json.getJSONObject("DownRes");
                    // Rejection means the server copy is not used, and the local bookmarks are
                    // pushed up in its place.
                    if (!mParser.isResultCorrect(res)) {
                        bookmarkUpload();
                        // Nothing to merge: the module counts as synced, so the loading dialog
                        // of a full download still closes.
                        notifySyncFinish(Integer.parseInt("1"));
                    } else {
                        if (LeDataSyncLog.NEED_LOG) {
                            Log.i(TAG, "analyze bookmark json = " + response + " ####actionQueue#### = "
                                    + actionQueue + "  isInitAction = " + firstSync);
                        }
                        // A first sync, or one with no pending edits, replaces local bookmarks
                        // with the server list through syncBookmarks with false. Otherwise pending
                        // edits are replayed over that list.
                        if (firstSync || actionQueue == null) {
                            BookmarkUtils.syncBookmarks(mParser.convertJsonToBookmarks(res), mHandler, false);
                        } else {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.i(TAG, " update bookmark");
                            }
                            // actionQueue is cleared only after a successful replay. A replay that
                            // throws leaves it set and falls into the catch below.
                            updateBookmarkWithActionInQueue(mParser.convertJsonToBookmarks(res));
                            actionQueue = null;
                        }
                    }
                } catch (JSONException e) {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.e(TAG, "bookmark analyze fail ", e);
                    }
                    bookmarkUpload();
                    notifySyncFinish(Integer.parseInt("1"));
                }
            } else {
                // A reply without DownRes changes no local data and only reports completion.
                notifySyncFinish(Integer.parseInt("1"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifySyncFinish(Integer.parseInt("1"));
        }
    }

    /**
     * Rebuilds local bookmarks from the server list plus the pending edit records, matching
     * records to items by exact URL. Example: server [a, b] with records add c, add a, delete b
     * gives [a, c], because the second add is skipped as a duplicate. Unknown action names are
     * ignored. A record missing a field throws to the caller.
     */
    private void updateBookmarkWithActionInQueue(List<BookmarkItem> clientBookmarks) throws JSONException {
        // Local bookmarks are cleared before the loop, and the merged list is written back only by
        // the syncBookmarks call at the end.
        BookmarkUtils.clearBookmark();
        // Only records of the bookmark module are taken from the pending JSON.
        JSONArray records = mParser.getBookmarkActionArray(actionQueue);
        for (int i = 0; i < records.length(); i++) {
            JSONObject current = records.getJSONObject(i);
            String action = current.getString("action");
            JSONObject data = current.getJSONObject("record");
            // An add is skipped when any item already has the same URL, so a repeated add cannot
            // create duplicates.
            if (action.equals("add")) {
                boolean hasEqual = false;
                for (int j = 0; j < clientBookmarks.size(); j++) {
                    if (clientBookmarks.get(j).getUrl().equals(data.getString("url"))) {
                        hasEqual = true;
                        break;
                    }
                }
                // The record's "form" field becomes the item's type, the same field that a change
                // applies through setType.
                if (!hasEqual) {
                    clientBookmarks.add(new BookmarkItem(data.getString("url"), data.getString("title"), null,
                            data.getInt("form"), null));
                }
            } else if (action.equals("change")) {
                for (int j = 0; j < clientBookmarks.size(); j++) {
                    if (clientBookmarks.get(j).getUrl().equals(data.getString("url"))) {
                        clientBookmarks.get(j).setTitle(data.getString("title"));
                        clientBookmarks.get(j).setType(data.getInt("form"));
                        break;
                    }
                }
            } else if (action.equals("delete")) {
                // A delete removes only the first matching item and does nothing when the URL is
                // absent.
                int pos = -1;
                for (int j = 0; j < clientBookmarks.size(); j++) {
                    if (clientBookmarks.get(j).getUrl().equals(data.getString("url"))) {
                        pos = j;
                        break;
                    }
                }
                if (pos >= 0) {
                    clientBookmarks.remove(pos);
                }
            }
        }
        // The true flag marks this as the merged-with-edits path, as opposed to the plain
        // replacement in analyzeBookmarkJson.
        BookmarkUtils.syncBookmarks(clientBookmarks, mHandler, true);
    }

    /**
     * Sends every local bookmark as the module's full content. It is called when the server's data
     * is rejected, and from mHandler for BOOKMARK_UPLOAD.
     */
    public void bookmarkUpload() {
        List<BookmarkItem> bookmarks = BookmarkUtils.getBookmarks();
        String uploadJson = mParser.createBookmarkUploadJson(bookmarks);
        // A null body from the parser means nothing is sent. An upload failure is ignored, and
        // only a success saves the returned version.
        if (uploadJson != null) {
            long uploadCurrentTime = System.currentTimeMillis();
            String encryptJsonStr = EncryptUtil.encrypt(uploadCurrentTime);
            String bookoarkUploadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleUp",
                    encryptJsonStr, uploadCurrentTime);
            if (LeDataSyncLog.NEED_LOG) {
                logString("  bookmark upload json = " + uploadJson.toString(), TAG);
            }
            NetworkModel model = LeDataSync.getImpl().post().url(bookoarkUploadUrl)
                    .addParams("json", uploadJson.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                logString(" bookmark upload result = " + response, TAG);
                            }
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        }
    }

    /**
     * Records a bookmark edit. With a request already queued, the edit is merged into the first
     * queued request's JSON. Otherwise a new change request is built and enqueued. Either way
     * actionQueue ends up holding the JSON that now carries the edit.
     */
    public void bookmarkModify(BookmarkItem modified, String op) {
        CopyOnWriteArrayList<NetworkModel> queue = LeDataSync.getImpl().getRequestQueue();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, " bookmark queue size 111 = " + queue.size());
        }
        // Only the head of the queue is touched, so with several queued requests the edit always
        // joins the first one.
        if (queue.size() > 0) {
            NetworkModel model = queue.get(0);
            try {
                JSONObject json = new JSONObject((String) model.getParams().get("json"));
                if (LeDataSyncLog.NEED_LOG) {
                    logString("bookmark modify json in queue = " + json, TAG);
                }
                // A queued request without a content object is left as it is, and actionQueue does
                // not change.
                if (json.has("content")) {
                    actionQueue = mParser.addBookmarkActionToJson(json, modified, op);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("json", actionQueue.toString());
                    // Params are replaced as a whole map holding only the new json entry, so any
                    // other params on that model are dropped.
                    model.setParams(params);
                    if (LeDataSyncLog.NEED_LOG) {
                        logString(" bookmark queue size 2222 = " + queue.size() + " json = " + actionQueue, TAG);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null change body from the parser means nothing is sent and actionQueue keeps its
            // old value.
            JSONObject action = mParser.createBookmarkModifyJson(modified, op);
            if (action != null) {
                actionQueue = action;
                long currentTime = System.currentTimeMillis();
                String encrytJsonStr = EncryptUtil.encrypt(currentTime);
                String modifyUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleChange",
                        encrytJsonStr, currentTime);
                if (LeDataSyncLog.NEED_LOG) {
                    logString(" bookmarkModify json = " + action.toString(), TAG);
                }
                // enqueue places the request in the library's queue, which is what later calls see
                // through getRequestQueue when they merge further edits.
                LeDataSync.getImpl().post().url(modifyUrl).addParams("json", action.toString())
                        .enqueue(new NetworkResponse() {

                            @Override
                            public void onSuccess(String response) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    logString(" bookmarkadd success = " + response, TAG);
                                }
                                try {
                                    mParser.saveVersionCodeForModuleChange(new JSONObject(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    Log.e(TAG, " bookmarkadd fail", t);
                                }
                            }

                        });
            }
        }
    }

    /**
     * Same flow as bookmarkModify but for deleting one URL. When merging into the queue, it does
     * not check for a content object first.
     */
    public void bookmarkDelete(String url) {
        CopyOnWriteArrayList<NetworkModel> queue = LeDataSync.getImpl().getRequestQueue();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, " bookmark queue size 111 = " + queue.size());
        }
        if (queue.size() > 0) {
            NetworkModel model = queue.get(0);
            try {
                JSONObject json = new JSONObject((String) model.getParams().get("json"));
                // A queued json that fails to parse, or a merge that throws, leaves both the model
                // and actionQueue unchanged.
                actionQueue = mParser.addBookmarkDeleteToJson(json, url);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", actionQueue.toString());
                model.setParams(params);
                if (LeDataSyncLog.NEED_LOG) {
                    logString(" bookmark queue size 2222 = " + queue.size(), TAG);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject delete = mParser.createBookmarkDeleteJson(url);
            if (delete != null) {
                actionQueue = delete;
                long currentTime = System.currentTimeMillis();
                String encrytJsonStr = EncryptUtil.encrypt(currentTime);
                String deleteUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleChange",
                        encrytJsonStr, currentTime);
                if (LeDataSyncLog.NEED_LOG) {
                    logString(" bookmarkdelete json = " + delete.toString(), TAG);
                }
                LeDataSync.getImpl().post().url(deleteUrl).addParams("json", delete.toString())
                        .enqueue(new NetworkResponse() {

                            @Override
                            public void onSuccess(String response) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    logString(" bookmarkdelete succes = " + response, TAG);
                                }
                                try {
                                    mParser.saveVersionCodeForModuleChange(new JSONObject(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    Log.e(TAG, " bookmarkdelete fail", t);
                                }
                            }

                        });
            }
        }
    }

    /**
     * Writes long text to the log in pieces of at most 2048 characters. Example: 5000 characters
     * logs 2048, then recurses on the 2952-character tail, which logs 2048 and then 904, for three
     * lines in all.
     */
    private void logString(String str, String TAG) {
        if (str.length() > 2048) {
            String out = str.substring(0, 2048);
            String tail = str.substring(2048, str.length());
            Log.i(TAG, out);
            // The recursive call is used only while the tail is still over the limit. A tail of
            // exactly 2048 characters is logged as one line.
            if (tail.length() > 2048) {
                logString(tail, TAG);
            } else {
                Log.i(TAG, tail);
            }
        } else {
            Log.i(TAG, str);
        }
    }

    /**
     * History counterpart of the bookmark download, using module type "2". isInit plays the role
     * that firstSync does for bookmarks.
     */
    public void historyDownload(final boolean isInit) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", SharePreferenceProperties.get("letv_uid", ""));
            json.put("platform", 1);
            json.put("browserType", "1");
            json.put("type", "2");
            long currentTime = System.currentTimeMillis();
            String encrytJsonStr = EncryptUtil.encrypt(currentTime);
            String historyDownloadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleDown",
                    encrytJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, " historydownload = " + json.toString());
            }
            NetworkModel model = LeDataSync.getImpl().post().url(historyDownloadUrl)
                    .addParams("json", json.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                logString("history down json = " + response, TAG);
                            }
                            analyzeHistoryJson(response, isInit);
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.e(TAG, " history download fail ", t);
                            }
                            notifySyncFinish(Integer.parseInt("2"));
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors analyzeBookmarkJson for history. An absent or unparseable DownRes reports module 2
     * finished, a rejected or malformed one uploads local history, and a good one is applied
     * locally.
     */
    private void analyzeHistoryJson(String response, boolean isInit) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("DownRes")) {
                try {
                    JSONObject res = json.getJSONObject("DownRes");
                    if (!mParser.isResultCorrect(res)) {
                        historyUpload();
                        notifySyncFinish(Integer.parseInt("2"));
                    } else {
                        if (LeDataSyncLog.NEED_LOG) {
                            logString("analyze history json = " + response + " ####actionQueue#### = "
                                    + actionQueue + "  isInitAction = " + isInit + "  json = " + response, TAG);
                        }
                        // Edits are replayed only when this is not an initial sync and some are
                        // pending. Any other case replaces local history through syncHistory with
                        // false.
                        if (!isInit && actionQueue != null) {
                            updateHistoryWithActionQueue(mParser.convertJsonToHistory(res));
                            actionQueue = null;
                        } else {
                            HistoryUtils.syncHistory(mParser.convertJsonToHistory(res), mHandler, false);
                        }
                    }
                } catch (JSONException e) {
                    if (LeDataSyncLog.NEED_LOG) {
                        Log.e(TAG, " analyze history fail ", e);
                    }
                    historyUpload();
                    notifySyncFinish(Integer.parseInt("2"));
                }
            } else {
                notifySyncFinish(Integer.parseInt("2"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifySyncFinish(Integer.parseInt("2"));
        }
    }

    /**
     * Same merge as the bookmark version, keyed by exact URL, with local history cleared first and
     * written back only at the end. An add builds a full item from the record's title, URL, visit
     * count and both dates.
     */
    private void updateHistoryWithActionQueue(List<WebHistoryItem> clientHistory) throws JSONException {
        HistoryUtils.clearHistory();
        JSONArray records = mParser.getHistoryActionArray(actionQueue);
        for (int i = 0; i < records.length(); i++) {
            JSONObject current = records.getJSONObject(i);
            String action = current.getString("action");
            JSONObject data = current.getJSONObject("record");
            if (action.equals("add")) {
                boolean hasEqual = false;
                for (int j = 0; j < clientHistory.size(); j++) {
                    if (clientHistory.get(j).getUrl().equals(data.getString("url"))) {
                        hasEqual = true;
                        break;
                    }
                }
                if (!hasEqual) {
                    clientHistory.add(new WebHistoryItem(data.getString("title"), data.getString("url"),
                            data.getInt("visits"), null, data.getLong("created_date"), data.getLong("last_visit_date")));
                }
            } else if (action.equals("change")) {
                // A change overwrites the title, last visit date, visit count and creation date of
                // the first item with a matching URL.
                for (int j = 0; j < clientHistory.size(); j++) {
                    if (clientHistory.get(j).getUrl().equals(data.getString("url"))) {
                        clientHistory.get(j).setTitle(data.getString("title"));
                        clientHistory.get(j).setLastVisitDate(data.getLong("last_visit_date"));
                        clientHistory.get(j).setVisitCount(data.getInt("visits"));
                        clientHistory.get(j).setCreateDate(data.getLong("created_date"));
                        break;
                    }
                }
            } else if (action.equals("delete")) {
                int pos = -1;
                for (int j = 0; j < clientHistory.size(); j++) {
                    if (clientHistory.get(j).getUrl().equals(data.getString("url"))) {
                        pos = j;
                        break;
                    }
                }
                if (pos >= 0) {
                    clientHistory.remove(pos);
                }
            }
        }
        // The merged list is written back with the true flag, marking the replay path.
        HistoryUtils.syncHistory(clientHistory, mHandler, true);
    }

    /**
     * Uploads all local history as the module's content. It is called on a rejected server result
     * and from mHandler for HISTORY_UPLOAD. Only a success saves the returned version.
     */
    public void historyUpload() {
        List<WebHistoryItem> historys = HistoryUtils.getWebHistory();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, "upload history list size = " + historys.size());
        }
        String uploadJson = mParser.createHistoryUploadJson(historys);
        if (uploadJson != null) {
            long uploadCurrentTime = System.currentTimeMillis();
            String encryptJsonStr = EncryptUtil.encrypt(uploadCurrentTime);
            String historyUploadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleUp",
                    encryptJsonStr, uploadCurrentTime);
            if (LeDataSyncLog.NEED_LOG) {
                logString(" history upload json = " + uploadJson.toString(), TAG);
            }
            NetworkModel model = LeDataSync.getImpl().post().url(historyUploadUrl)
                    .addParams("json", uploadJson.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                logString(" history upload  result = " + response, TAG);
                            }
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.e(TAG, " history upload fail ", t);
                            }
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        }
    }

    /**
     * Records a history edit the same way bookmarkModify does: it merges into the head of the
     * queue, or else enqueues a new change request and keeps it in actionQueue.
     */
    public void historyModify(WebHistoryItem history, String op) {
        CopyOnWriteArrayList<NetworkModel> queue = LeDataSync.getImpl().getRequestQueue();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, " historyModify queue size 111 = " + queue.size());
        }
        if (queue.size() > 0) {
            NetworkModel model = queue.get(0);
            try {
                JSONObject json = new JSONObject((String) model.getParams().get("json"));
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "historyModify json in queue = " + json);
                }
                // Returns with no change when the queued request has no content object. The debug
                // dump at the end is skipped as well.
                if (!json.has("content")) {
                    return;
                }
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "history modify = " + json.toString());
                }
                actionQueue = mParser.addHistoryActionToJson(json, history, op);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", actionQueue.toString());
                model.setParams(params);
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, " history queue size 2222 = " + queue.size() + " json = "
                            + actionQueue.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null body from the parser stops here, so nothing is sent and actionQueue is
            // unchanged.
            JSONObject action = mParser.createWebHistoryModifyJson(history, op);
            if (action == null) {
                return;
            }
            actionQueue = action;
            long currentTime = System.currentTimeMillis();
            String encryptJsonStr = EncryptUtil.encrypt(currentTime);
            String modifyUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleChange",
                    encryptJsonStr, currentTime);
            LeDataSync.getImpl().post().url(modifyUrl).addParams("json", action.toString())
                    .enqueue(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                logString(" history add success = " + response, TAG);
                            }
                            try {
                                mParser.saveVersionCodeForModuleChange(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.e(TAG, " history add fail", t);
                            }
                        }

                    });
        }
        // Debug only: after either branch, logs the json now held by the head of the queue.
        if (LeDataSyncLog.NEED_LOG) {
            if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
                Log.i(TAG, " queue p = "
                        + (String) ((NetworkModel) LeDataSync.getImpl().getRequestQueue().get(0)).getParams().get("json"));
            }
        }
    }

    /**
     * Settings download for module type "3". Its failure handler does not call notifySyncFinish,
     * so settings never affect the loading dialog.
     */
    public void settingsDownload(final boolean isInit) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", SharePreferenceProperties.get("letv_uid", ""));
            json.put("platform", 1);
            json.put("browserType", "1");
            json.put("type", "3");
            long currentTime = System.currentTimeMillis();
            String encrytJsonStr = EncryptUtil.encrypt(currentTime);
            String settingDownloadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleDown",
                    encrytJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, " settingdownload = " + json.toString());
            }
            NetworkModel model = LeDataSync.getImpl().post().url(settingDownloadUrl)
                    .addParams("json", json.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.i(TAG, " settings down json = " + response);
                            }
                            analyzeSettingJson(response, isInit);
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.i(TAG, " setting download  fail ", t);
                            }
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike bookmarks and history, a missing DownRes throws from getJSONObject and lands in the
     * catch, which uploads local settings. No completion is reported on any path.
     */
    private void analyzeSettingJson(String response, boolean isInit) {
        try {
            JSONObject res = new JSONObject(response).getJSONObject("DownRes");
            if (!mParser.isResultCorrect(res)) {
                settingsUpload();
            } else {
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "analyze settings json = " + response + " ####actionQueue#### = "
                            + actionQueue + "  isInitAction = " + isInit);
                }
                // Replays pending setting edits over the server's settings, and otherwise saves
                // the server settings as they are.
                if (!isInit && actionQueue != null) {
                    updateSettingsWithActionQueue(res);
                    actionQueue = null;
                } else {
                    mParser.saveJsonAsSettings(res);
                }
            }
        } catch (JSONException e) {
            if (LeDataSyncLog.NEED_LOG) {
                Log.e(TAG, " analyze setting ", e);
            }
            settingsUpload();
        }
    }

    /**
     * Overlays each pending setting record onto the server's content object, saves the result,
     * then uploads it so the server receives the merged values. Example: content {a:1, b:2} with
     * record {b:3} saves and uploads {a:1, b:3}.
     */
    private void updateSettingsWithActionQueue(JSONObject data) throws JSONException {
        if (actionQueue != null) {
            JSONArray records = mParser.getSettingActionArray(actionQueue);
            JSONObject item = data.getJSONObject("content");
            for (int i = 0; i < records.length(); i++) {
                JSONObject temp = records.getJSONObject(i);
                JSONObject response = temp.getJSONObject("record");
                // Only the first key that names() returns from each record is applied; any other
                // keys in that record are ignored.
                String key = response.names().getString(0);
                item.put(key, response.get(key));
            }
            mParser.saveJsonAsSettings(data);
            // The upload happens after the merged data has been saved locally, so it sends the
            // merged values.
            settingsUpload();
        }
    }

    /**
     * Uploads the current settings that the parser builds. A null body sends nothing, a failure is
     * ignored, and a success saves the returned version.
     */
    public void settingsUpload() {
        JSONObject json = mParser.createSettingsUploadJson();
        if (json != null) {
            long currentTime = System.currentTimeMillis();
            String encryptJsonStr = EncryptUtil.encrypt(currentTime);
            String settingUploadUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleUp",
                    encryptJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, " settings upload json = " + json.toString());
            }
            NetworkModel model = LeDataSync.getImpl().post().url(settingUploadUrl)
                    .addParams("json", json.toString()).createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.i(TAG, " settings upload result = " + response);
                            }
                            try {
                                mParser.saveVersionCode(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        }
    }

    /**
     * Records one setting change by type and value, following the same queue-merge or new-request
     * pattern as the bookmark and history edits.
     */
    public void settingAdd(String type, Object value) {
        CopyOnWriteArrayList<NetworkModel> queue = LeDataSync.getImpl().getRequestQueue();
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, "ysetting queue size 111 = " + queue.size());
        }
        if (queue.size() > 0) {
            NetworkModel model = queue.get(0);
            try {
                JSONObject json = new JSONObject((String) model.getParams().get("json"));
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "setting modify json in queue = " + json);
                }
                // A queued request without a content object ends the call with nothing merged and
                // actionQueue unchanged.
                if (!json.has("content")) {
                    return;
                }
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, "add seting to = " + json.toString());
                }
                actionQueue = mParser.addSettingActionToJson(json, type, value);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", actionQueue.toString());
                model.setParams(params);
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, " setting queue size 2222 = " + queue.size() + " json = "
                            + actionQueue.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject action = mParser.createSettingChangeJson(type, value);
            if (action != null) {
                actionQueue = action;
                long currentTime = System.currentTimeMillis();
                String encrytJsonStr = EncryptUtil.encrypt(currentTime);
                String modifyUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleChange",
                        encrytJsonStr, currentTime);
                if (LeDataSyncLog.NEED_LOG) {
                    Log.i(TAG, " seetingadd json = " + action.toString());
                }
                LeDataSync.getImpl().post().url(modifyUrl).addParams("json", action.toString())
                        .enqueue(new NetworkResponse() {

                            @Override
                            public void onSuccess(String response) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    Log.i(TAG, " setting add result = " + response);
                                }
                                try {
                                    mParser.saveVersionCodeForModuleChange(new JSONObject(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (LeDataSyncLog.NEED_LOG) {
                                    Log.e(TAG, " setting add fail", t);
                                }
                            }

                        });
            }
        }
    }

    /**
     * Sends whatever is pending at once when the queue is non-empty. It removes nothing itself.
     */
    private void clearQueue() {
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(TAG, "clean Queue size = " + LeDataSync.getImpl().getRequestQueue().size());
        }
        if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
            LeDataSync.getImpl().syncDataImmediately();
        }
    }

    /**
     * Removes the actions of one module type from the first queued request. The parser's
     * clearActionForType runs on the same input in both branches.
     */
    private void clearActionForType(String type) {
        if (LeDataSync.getImpl().getRequestQueue().size() > 0) {
            NetworkModel model = (NetworkModel) LeDataSync.getImpl().getRequestQueue().get(0);
            String jsonstr = (String) model.getParams().get("json");
            // When what remains fails checkModifyJson, the whole model leaves the queue. Otherwise
            // its json param is replaced with the stripped body.
            if (!mParser.checkModifyJson(mParser.clearActionForType(jsonstr, type))) {
                NetworkMgr.getImpl().removeModel(model);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", String.valueOf(mParser.clearActionForType(jsonstr, type)));
                model.setParams(params);
            }
        }
    }

    /**
     * Deletes one module's server data. It first strips that module's pending actions, then
     * flushes the remaining queued requests, and then sends the delete request.
     */
    public void moduleClear(String type) {
        // Stripping first keeps the flush that follows from sending edits for the module that is
        // about to be deleted.
        clearActionForType(type);
        clearQueue();
        JSONObject clear = mParser.createModuleClearJson(type);
        if (clear != null) {
            long currentTime = System.currentTimeMillis();
            String encrytJsonStr = EncryptUtil.encrypt(currentTime);
            String deleteUrl = EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/ModuleDelete",
                    encrytJsonStr, currentTime);
            if (LeDataSyncLog.NEED_LOG) {
                Log.i(TAG, " moduleclear json = " + clear.toString());
            }
            NetworkModel model = LeDataSync.getImpl().post().url(deleteUrl).addParams("json", clear.toString())
                    .createSingleModel(new NetworkResponse() {

                        @Override
                        public void onSuccess(String response) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.i(TAG, " moduleclea succes = " + response.toString());
                            }
                            try {
                                JSONObject json = new JSONObject(response);
                                // Any errno that is present and not 10012 resets the version of
                                // the cleared type to "0". A response without "errno" changes
                                // nothing.
                                if (json.has("errno") && json.getInt("errno") != 10012) {
                                    // Type "1" maps to bookmark_version, "2" to
                                    // webhistory_version, and any other value to setting_version.
                                    // Example: type "2" with errno 0 stores "0" under
                                    // webhistory_version.
                                    SharePreferenceProperties.set("1".equals(type) ? "bookmark_version"
                                            : "2".equals(type) ? "webhistory_version" : "setting_version", "0");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (LeDataSyncLog.NEED_LOG) {
                                Log.e(TAG, " moduleclear fail", t);
                            }
                        }

                    });
            LeDataSync.getImpl().post().execute(model);
        }
    }

    /**
     * Passed to syncBookmarks and syncHistory. Its no-argument Handler constructor binds it to the
     * Looper of the thread that first builds the instance, so uploads triggered by messages run on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 11 starts a history upload and message 12 a bookmark upload. Any other what
            // value is ignored.
            if (msg.what == HISTORY_UPLOAD) {
                historyUpload();
            } else if (msg.what == BOOKMARK_UPLOAD) {
                bookmarkUpload();
            }
        };
    };
}
