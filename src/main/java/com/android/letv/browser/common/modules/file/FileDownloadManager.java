/*
 * Wraps the FileDownloader library for the browser. setup() initialises the library, binds its
 * service and fixes the download folder under external storage. The first three start methods save
 * each file in that folder and tag the task with generateId(url, path). They also record a
 * FileDownloadModel row and send every callback through mFileDownloadListener, which tracks the
 * task in mRunningTaskList and passes each event to every registered DownloadStatusUpdater. The
 * finish hook over() takes the task out of the running list again. The other start methods skip
 * this bookkeeping and report only to the caller's listener.
 */
package com.android.letv.browser.common.modules.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.letv.browser.common.modules.BaseModule;
import com.android.letv.browser.common.modules.ModuleManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadManager extends BaseModule implements BaseDownloadTask.FinishListener{
    private static String TAG = "FileDownloadManager";

    public static final int DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL = 100;//最小刷新间隔/ms
    public static final int DEFAULT_CALLBACK_PROGRESS_COUNT = 100;//最小刷新进度数
    /**
     * Null until setup() runs. A start call made before then concatenates to a path beginning with
     * "null".
     */
    public static String DEFAULT_DISK_CACHE_DIR;//SD/ROOT/ifaceTVdownload

    private static FileDownloadManager sInstance;
    /**
     * Filled in pending(), emptied by over() and by startForceReDownloadTask. Every change is made
     * while holding the list's own lock.
     */
    private final List<BaseDownloadTask> mRunningTaskList = new ArrayList<>();

    /**
     * Not synchronised. Each notification loops over a clone, so an updater can add or remove
     * itself inside a callback without a ConcurrentModificationException.
     */
    private ArrayList<DownloadStatusUpdater> mDownloadStatusUpdaters = new ArrayList<>();

    public static FileDownloadManager asInstance(){
        if(sInstance==null){
            synchronized (FileDownloadManager.class){
                if(sInstance==null){
                    sInstance = (FileDownloadManager) ModuleManager.asInstance().getModule(FileDownloadManager.class);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
        FileDownloader.setup(context);
        bindService();
        DEFAULT_DISK_CACHE_DIR = Environment.getExternalStorageDirectory()+ File.separator+"ifaceTVdownload";
    }

    /* download start*/
    public int startDownloadTask(String url,String name){
        // For example, name "a.apk" gives "<external storage>/ifaceTVdownload/a.apk".
        String filename = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        // This is the same id that FileDownloadModel.add stores in its "id" column, so the task
        // tag matches the row.
        int tag = FileDownloadUtils.generateId(url,filename);
        // One automatic retry. Progress callbacks come at most 100 times per download and at least
        // 100 ms apart.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setAutoRetryTimes(1).setPath(filename).setCallbackProgressTimes(DEFAULT_CALLBACK_PROGRESS_COUNT).setCallbackProgressMinInterval(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).setTag(Integer.valueOf(tag)).setListener(mFileDownloadListener);
        task.addFinishListener(this);//任务结束时回调over()
        // The check stops a second row from being added when the same url and path is started
        // again.
        if(!FileDownloadModel.isTaskAlreadyExist(url,filename)){
            FileDownloadModel.add(url,filename,name);
        }
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+filename+"\n name:"+name);
        // start() returns the task id, which pause(int), getSoFar and getTotal take.
        return task.start();
    }

    public int startDownloadTask(String url,String contentDisposition, String mimeType){
        // URLUtil builds the file name from the URL, the Content-Disposition header and the MIME
        // type. It can return the same name for different URLs, which then share one path.
        String name = URLUtil.guessFileName(url,contentDisposition,mimeType);
        String filename = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        int tag = FileDownloadUtils.generateId(url,filename);
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setAutoRetryTimes(1).setPath(filename).setCallbackProgressTimes(DEFAULT_CALLBACK_PROGRESS_COUNT).setCallbackProgressMinInterval(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).setTag(Integer.valueOf(tag)).setListener(mFileDownloadListener);
        task.addFinishListener(this);//任务结束时回调over()
        if(!FileDownloadModel.isTaskAlreadyExist(url,filename)){
            FileDownloadModel.add(url,filename,name);
        }
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+filename+"\n name:"+name);
        return task.start();
    }

    /**
     * Throws away all earlier state for this URL and path, then downloads again from scratch.
     */
    public int startForceReDownloadTask(String url,String contentDisposition, String mimeType){
        String name = URLUtil.guessFileName(url,contentDisposition,mimeType);
        String path = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        int tag = FileDownloadUtils.generateId(url,path);
        // Backwards, so that removing an entry skips none of the ones after it.
        synchronized (mRunningTaskList) {
            // Matching is by URL only, so running tasks that use the same URL with another path
            // are dropped as well.
            for (int i = mRunningTaskList.size() - 1; i >= 0; i--) {
                if(mRunningTaskList.get(i).getUrl().equals(url)){
                    mRunningTaskList.remove(i);
                }
            }
        }
        // Clears the library's stored record first, then the file and the database rows, so the
        // new task cannot resume from old progress.
        clear(tag,path);
        FileDownloadModel.deleteTaskAndFile(path);
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setAutoRetryTimes(1).setPath(path).setCallbackProgressTimes(DEFAULT_CALLBACK_PROGRESS_COUNT).setCallbackProgressMinInterval(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).setTag(Integer.valueOf(tag)).setForceReDownload(true).setListener(mFileDownloadListener);

        task.addFinishListener(this);//任务结束时回调over()
        // No existence check is needed here, because deleteTaskAndFile has just removed every row
        // with this path.
        FileDownloadModel.add(url,path,name);
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+path+"\n name:"+name);
        return task.start();
    }

    /**
     *
     * @param url 文件下载地址
     * @param path 文件下载路径 名称
     * @param auto_rename
     * @param callbackProgressCount
     * @param listener
     */
    public int startDownloadTask(String url,String path, boolean auto_rename, int callbackProgressCount, FileDownloadListener listener){
        // The flag is passed as setPath's second argument. This task has no tag, no database row,
        // no finish listener and no updater notifications.
        return FileDownloader.getImpl().create(url).setAutoRetryTimes(1).setPath(path,auto_rename).setCallbackProgressTimes(callbackProgressCount).setListener(listener).start();
    }

    public int startDownloadTask(String url,String path,Object tag,int callbackProgressCount,int callbackProgressMinInterval,FileDownloadListener listener){
        // Like the overload above, only the caller's listener hears about this task, and it never
        // joins mRunningTaskList.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setAutoRetryTimes(1).setPath(path).setCallbackProgressTimes(callbackProgressCount).setCallbackProgressMinInterval(callbackProgressMinInterval).setListener(listener);
        task.setTag(tag);
        return task.start();
    }

    /**
     * 串行队列
     * @param urls 下载地址list
     * @param listener
     */
    public void startDownloadQueueSet(String[] urls, FileDownloadListener listener){
        // Tags are 1-based positions in urls: urls[0] gets tag 1, urls[1] gets tag 2. No path is
        // set, so the library's default location is used.
        FileDownloadQueueSet set = new FileDownloadQueueSet(listener);
        List<BaseDownloadTask> tasks =new ArrayList<>();
        for(int i=0,len=urls.length;i<len;i++){
            tasks.add(FileDownloader.getImpl().create(urls[i]).setTag(Integer.valueOf(i+1)));
        }
        set.setAutoRetryTimes(1);
        // Sequential mode starts each task only after the one before it ends. An empty array
        // starts a set with no tasks.
        set.downloadSequentially(tasks);
        set.start();
    }
    /* download end*/

    /* pause start*/
    public int pause(int id){
        return FileDownloader.getImpl().pause(id);
    }

    public void pause(FileDownloadListener listener){
        FileDownloader.getImpl().pause(listener);
    }

    public void pauseAll(){
        FileDownloader.getImpl().pauseAll();
    }
    /* pause end*/

    /* do operation start*/
    public void delete(String path){
        // File.delete() returns false and does nothing for a non-empty directory. Neither result
        // is checked here.
        File file = new File(path);
        // The companion file from f.d(path) is removed unless path is a directory.
        if(!file.isDirectory()) {
            //删除下载过程的临时文件
            new File(FileDownloadUtils.getTempPath(path)).delete();
        }
        //delete complete download file
        file.delete();
    }

    public boolean clear(int id,String path){
        return FileDownloader.getImpl().clear(id,path);
    }

    public void deleteAll(){
        // Clears the library's default save root, not DEFAULT_DISK_CACHE_DIR, and leaves the
        // FileDownloadModel rows alone.
        File file = new File(FileDownloadUtils.getDefaultSaveRootPath());
        if (!file.exists()) {Log.w(TAG, "check file files not exists "+file.getAbsolutePath());return;}
        if (!file.isDirectory()) {Log.w(TAG, "check file files not directory "+file.getAbsolutePath());return;}
        File[] childs = file.listFiles();
        // listFiles() returns null on an I/O error. Subdirectories that are not empty stay,
        // because delete() fails on them.
        if (childs == null) return;
        for (File f : childs) f.delete();
    }
    /* do operation end*/

    /* get info start*/
    public long getSoFar(int id){
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id){
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     *
     * @param id 下载任务id
     * @param path 本地文件路径
     */
    public int getStatus(int id, String path){
        return FileDownloader.getImpl().getStatus(id,path);
    }

    public List<BaseDownloadTask> getRunningTaskList(){
        // This is the live list. Callers that iterate it while downloads run should hold its lock,
        // as the writers do.
        return mRunningTaskList;
    }
    /* get info end*/

    /* task listener start*/
    public int replaceListener(int id,FileDownloadListener listener){
        return FileDownloader.getImpl().replaceListener(id,listener);
    }
    /* task listener end*/

    public void bindService(){
        if(!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
    }

    /**
     * @param fileSize 需要的空间大小
     * @return
     */
    public boolean isEnoughForDownload(long fileSize){
        boolean flag = false;
        try{
            // Free space is available blocks times block size. For example, 1000 blocks × 4096
            // bytes gives 4,096,000 bytes. Any exception, such as missing storage, makes the
            // result false.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            long totalFreeSize = blocks*blockSize;
            if (totalFreeSize >= fileSize) flag = true;

        }catch (Exception e){
        }
        return flag;
    }

    /**
     * The single listener shared by the tracked start methods. It turns the library callbacks into
     * DownloadStatusUpdater calls.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFar,int total) {
            super.pending(task,soFar,total);
            // indexOf keeps a task from being added twice if pending fires again for it.
            if (mRunningTaskList.indexOf(task)==-1) {
                synchronized (mRunningTaskList) {
                    mRunningTaskList.add(task);
                }
            }
            // pending and connected both go to preProgress, so updaters may get two preProgress
            // calls before the first progress.
            updatePreProgress(task,soFar,total);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFar, int total){
            super.connected(task,etag,isContinue,soFar,total);
            updatePreProgress(task,soFar,total);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFar,int total) {
            super.progress(task,soFar,total);
            updateProgress(task,soFar,total);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            updateCompleted(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFar,int total) {
            super.paused(task,soFar,total);
            updatePaused(task,soFar,total);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task,e);
            e.printStackTrace();
            updateException(task,e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            // warn passes a null Throwable, so exception() in updaters must accept null.
            updateException(task, null);
        }

    };

    private void updatePreProgress(BaseDownloadTask task, int soFar, int total){
        // Takes a snapshot first. An updater added or removed during this loop only affects the
        // next event.
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.preProgress(task,soFar,total);
        }
    }

    private void updateProgress(BaseDownloadTask task, int soFar,int total){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.progress(task,soFar,total);
        }
    }

    private void updateCompleted(BaseDownloadTask task){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.completed(task);
        }
    }

    private void updatePaused(BaseDownloadTask task, int soFar,int total){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.paused(task,soFar,total);
        }
    }

    private void updateException(BaseDownloadTask task, Throwable e){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.exception(task,e);
        }
    }

    public void addUpdater(DownloadStatusUpdater statusUpdater){
        // Duplicates, judged by equals, are ignored, so an updater gets each event at most once.
        if(!mDownloadStatusUpdaters.contains(statusUpdater))
            mDownloadStatusUpdaters.add(statusUpdater);
    }

    public boolean removeUpdater(DownloadStatusUpdater statusUpdater){
        return mDownloadStatusUpdaters.remove(statusUpdater);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void over(BaseDownloadTask task) {
        synchronized (mRunningTaskList) {
            mRunningTaskList.remove(task);
        }

    }

    /**
     * Callbacks run in the order pending/connected → progress → completed, paused or exception.
     * Each is sent to every registered updater.
     */
    public interface DownloadStatusUpdater{
        void preProgress(BaseDownloadTask task, int soFar, int total);
        void progress(BaseDownloadTask task, int soFar, int total);
        void completed(BaseDownloadTask task);
        void paused(BaseDownloadTask task, int soFar, int total);
        void exception(BaseDownloadTask task, Throwable e);
    }
}
