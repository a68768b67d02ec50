/*
 * Singleton that owns the OkHttp client, the pending request queue and its observers. init builds
 * the client, loads saved NetworkModel rows from the database into a copy-on-write list and
 * subscribes to NetworkState. addModel, removeModel and clearModel change the list and the
 * database together, then tell observers the new queue size. Network changes reach observers the
 * same way, with the availability flag. cancel matches live OkHttp calls by tag.
 */
package com.le.data.sync.network;

import android.util.Log;

import com.le.data.sync.LeDataSync;
import com.le.data.sync.database.DefaultDatabaseImpl;
import com.le.data.sync.database.LeDataSyncDatabase;
import com.le.data.sync.network.builder.GetRequestBuilder;
import com.le.data.sync.network.builder.PostRequestBuilder;
import com.le.data.sync.network.callback.RequestQueueObserver;
import com.le.data.sync.util.LeDataSyncHelper;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class NetworkMgr implements NetworkState.StateListener {

    private static final class HolderClass {
        private static final NetworkMgr INSTANCE = new NetworkMgr();
    }

    /**
     * Built once in init from the initial params; cancel inspects this client's dispatcher.
     */
    private OkHttpClient mHttpClient;

    /**
     * Created in init; adding or removing observers before init would throw NullPointerException.
     */
    private HashSet<RequestQueueObserver> mRequestQueueObservers;

    /**
     * Copy-on-write, so callers iterating the list from getNetworkModels see a snapshot while
     * items are added or removed.
     */
    private CopyOnWriteArrayList<NetworkModel> mNetworkModels;

    private LeDataSyncDatabase mDatabase;

    private NetworkMgr() {
    }

    /**
     * Must run before any other method, since every field is assigned here; LeDataSync.init calls
     * it after the context and params are set.
     */
    public void init() {
        mRequestQueueObservers = new HashSet<>();

        mHttpClient = LeDataSyncHelper.getDataSyncMgrInitialParams().createOkHttpClient();

        mDatabase = new DefaultDatabaseImpl();
        mTmpNetworkModels = mDatabase.refreshDataFromDB();

        // Copies the loaded rows into an array so the CopyOnWriteArrayList is built in one step.
        NetworkModel[] arr_model = new NetworkModel[mTmpNetworkModels.size()];
        mNetworkModels = new CopyOnWriteArrayList<>(mTmpNetworkModels.toArray(arr_model));
        if (LeDataSyncLog.NEED_LOG) {
            Log.i(LeDataSync.class.toString(), "NetworkMgr init models size = " + mNetworkModels.size());
            if (mNetworkModels.size() > 0) {
                for (NetworkModel model : mNetworkModels) {
                    if (model.getParams() != null) {
                        Log.i(LeDataSync.class.toString(), "model json = " + model.getParams().get("json"));
                    }
                }
            }
        }

        // 增加网络状态的监听
        NetworkState.getImpl().init(LeDataSyncHelper.getAppContext());
        // From here on, onChanged receives state changes until release removes this listener.
        NetworkState.addStateListener(this);
    }

    /**
     * Holds the raw query result; only init reads it.
     */
    private ArrayList<NetworkModel> mTmpNetworkModels;

    public static NetworkMgr getImpl() {
        return HolderClass.INSTANCE;
    }

    public GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    /**
     * okHttpClient 需要外部配置一些信息...
     */
    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Asks the params for a new quick client on each call, with no caching here.
     */
    public OkHttpClient getQuikHttpClient() {
        return LeDataSyncHelper.getDataSyncMgrInitialParams().createQuickOkHttpClient();
    }

    public CopyOnWriteArrayList<NetworkModel> getNetworkModels() {
        return mNetworkModels;
    }

    /**
     * Adds to memory, persists, then notifies with the new size; for example, adding to an empty
     * queue reports 1, which lets LeDataSync bind the service if the network is up.
     */
    public void addModel(NetworkModel model) {
        mNetworkModels.add(model);
        // 存储到本地数据库
        mDatabase.insert(model);
        notifyItemInserted();
    }

    public void removeModel(NetworkModel model) {
        // NetworkModel does not override equals, so only this same object is removed from the
        // list.
        mNetworkModels.remove(model);
        //移除本地数据库的网络数据
        mDatabase.remove(model);
        notifyItemRemoved();
    }

    public void clearModel() {
        mNetworkModels.clear();
        mDatabase.clear();
        // Reports size 0 to onItemRangeRemoved.
        notifyItemRemoved();
    }

    private void notifyItemInserted() {
        Iterator<RequestQueueObserver> iterator = mRequestQueueObservers.iterator();
        while (iterator.hasNext()) {
            // Availability is read at notify time, not passed in by the caller.
            iterator.next().onItemRangeInserted(mNetworkModels.size(), NetworkState.available());
        }
    }

    private void notifyItemRemoved() {
        Iterator<RequestQueueObserver> iterator = mRequestQueueObservers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onItemRangeRemoved(mNetworkModels.size());
        }
    }

    private void notifyNetworkChanged(boolean isAvailable) {
        Iterator<RequestQueueObserver> iterator = mRequestQueueObservers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onNetworkChanged(mNetworkModels.size(), isAvailable);
        }
    }

    /**
     * Scans both call lists of the dispatcher and cancels calls whose request tag equals tag, or
     * whose request is a queued model (requests of queued models are tagged with the model) that
     * carries tag. tag must be non-null, since equals is called on it.
     */
    public void cancel(Object tag) {
        Dispatcher dispatcher = mHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (hasTag(call, tag)) {
                call.cancel();
            }
        }

        for (Call call : dispatcher.runningCalls()) {
            if (hasTag(call, tag)) {
                call.cancel();
            }
        }
    }

    private static boolean hasTag(Call call, Object tag) {
        Object requestTag = call.request().tag();
        return tag.equals(requestTag)
                || (requestTag instanceof NetworkModel && tag.equals(((NetworkModel) requestTag).getTag()));
    }

    public void addRequestQueueObserver(RequestQueueObserver observer) {
        if (observer != null) {
            mRequestQueueObservers.add(observer);
        }
    }

    public void removeRequestQueueObserver(RequestQueueObserver observer) {
        if (observer != null) {
            mRequestQueueObservers.remove(observer);
        }
    }

    @Override
    public void onChanged(NetworkState.State state) {
        // Forwards only the availability flag, together with the current queue size, to each
        // observer.
        notifyNetworkChanged(state.available);
    }

    /**
     * Stops network callbacks only; the client, queue, database and observers stay as they are.
     */
    public void release() {
        NetworkState.removeStateListener(this);
        NetworkState.getImpl().unregister(LeDataSyncHelper.getAppContext());
    }
}
