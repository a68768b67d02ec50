package com.android.letv.browser.common.modules.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.letv.browser.common.modules.BaseModule;
import com.android.letv.browser.common.modules.ModuleManager;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.b.f;
import com.liulishuo.filedownloader.h;
import com.liulishuo.filedownloader.l;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.r;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadManager extends BaseModule implements a_2.a_3{
    private static String TAG = "FileDownloadManager";

    public static final int DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL = 100;//最小刷新间隔/ms
    public static final int DEFAULT_CALLBACK_PROGRESS_COUNT = 100;//最小刷新进度数
    public static String DEFAULT_DISK_CACHE_DIR;//SD/ROOT/ifaceTVdownload

    private static FileDownloadManager sInstance;
    private final List<a_2> mRunningTaskList = new ArrayList<>();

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
        r.a(context,null,3);
        bindService();
        // Set only in setup(); a download started before it gets a path beginning with "null",
        // since Java string concatenation prints a null field that way.
        DEFAULT_DISK_CACHE_DIR = Environment.getExternalStorageDirectory()+ File.separator+"ifaceTVdownload";
    }

    /* download start*/
    public int startDownloadTask(String url,String name){
        String filename = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        int tag = f.b(url,filename);
        a_2 task = r.a().a(url).d(1).a(filename).b(DEFAULT_CALLBACK_PROGRESS_COUNT).c(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).a(Integer.valueOf(tag)).a(mFileDownloadListener);
        task.a(this);//任务结束时回调over()
        // The row id is f.b(url, filename), the same value used as the task tag, so the same url
        // and path never add a second row here.
        if(!FileDownloadModel.isTaskAlreadyExist(url,filename)){
            FileDownloadModel.add(url,filename,name);
        }
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+filename+"\n name:"+name);
        return task.c();
    }

    public int startDownloadTask(String url,String contentDisposition, String mimeType){
        // guessFileName takes the name from the disposition header or the url; a url ending in
        // "/files/report.pdf" with no header gives "report.pdf".
        String name = URLUtil.guessFileName(url,contentDisposition,mimeType);
        String filename = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        int tag = f.b(url,filename);
        a_2 task = r.a().a(url).d(1).a(filename).b(DEFAULT_CALLBACK_PROGRESS_COUNT).c(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).a(Integer.valueOf(tag)).a(mFileDownloadListener);
        task.a(this);//任务结束时回调over()
        if(!FileDownloadModel.isTaskAlreadyExist(url,filename)){
            FileDownloadModel.add(url,filename,name);
        }
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+filename+"\n name:"+name);
        return task.c();
    }

    /**
     * Order matters: drop running entries for this url, clear the old task, delete the old file
     * and row, then start over. The row is added without the existence check because
     * deleteTaskAndFile just removed every row with this path.
     */
    public int startForceReDownloadTask(String url,String contentDisposition, String mimeType){
        String name = URLUtil.guessFileName(url,contentDisposition,mimeType);
        String path = DEFAULT_DISK_CACHE_DIR+File.separator+name;
        int tag = f.b(url,path);
        for (int i = 0; i < mRunningTaskList.size(); i++) {
            if(mRunningTaskList.get(i).f().equals(url)){
                mRunningTaskList.remove(i);
            }
        }
        clear(tag,path);
        FileDownloadModel.deleteTaskAndFile(path);
        a_2 task = r.a().a(url).d(1).a(path).b(DEFAULT_CALLBACK_PROGRESS_COUNT).c(DEFAULT_CALLBACK_PROGRESS_MIN_INTERVAL).a(Integer.valueOf(tag)).a(true).a(mFileDownloadListener);

        task.a(this);//任务结束时回调over()
        FileDownloadModel.add(url,path,name);
        Log.d(TAG, "download manager start task \n url:"+url+"\n path:"+path+"\n name:"+name);
        return task.c();
    }

    /**
     *
     * @param url 文件下载地址
     * @param path 文件下载路径 名称
     * @param auto_rename
     * @param callbackProgressCount
     * @param listener
     */
    public int startDownloadTask(String url,String path, boolean auto_rename, int callbackProgressCount, h listener){
        return r.a().a(url).d(1).a(path,auto_rename).b(callbackProgressCount).a(listener).c();
    }

    public int startDownloadTask(String url,String path,Object tag,int callbackProgressCount,int callbackProgressMinInterval,h listener){
        a_2 task = r.a().a(url).d(1).a(path).b(callbackProgressCount).a(callbackProgressMinInterval).a(listener);
        task.a(tag);
        return task.c();
    }

    /**
     * 串行队列
     * @param urls 下载地址list
     * @param listener
     */
    public void startDownloadQueueSet(String[] urls, h listener){
        l set = new l(listener);
        List<a_2> tasks =new ArrayList<>();
        for(int i=0,len=urls.length;i<len;i++){
            tasks.add(r.a().a(urls[i]).a(Integer.valueOf(i+1)));
        }
        set.a(1);
        set.a(tasks);
        set.a();
    }
    /* download end*/

    /* pause start*/
    public int pause(int id){
        return r.a().a(id);
    }

    public void pause(h listener){
        r.a().a(listener);
    }

    public void pauseAll(){
        r.a().b();
    }
    /* pause end*/

    /* do operation start*/
    public void delete(String path){
        File file = new File(path);
        // The companion file from f.d(path) is removed only when path is an existing file.
        if(file.isFile()) {
            //删除下载过程的临时文件
            new File(f.d(path)).delete();
        }
        //delete complete download file
        file.delete();
    }

    public boolean clear(int id,String path){
        return r.a().a(id,path);
    }

    /**
     * Deletes only direct children of f.c(); File.delete leaves non-empty subdirectories in place.
     */
    public void deleteAll(){
        File file = new File(f.c());
        if (!file.exists()) {Log.w(TAG, "check file files not exists "+file.getAbsolutePath());return;}
        if (!file.isDirectory()) {Log.w(TAG, "check file files not directory "+file.getAbsolutePath());return;}
        File[] childs = file.listFiles();
        if (childs == null) return;
        for (File f : childs) f.delete();
    }
    /* do operation end*/

    /* get info start*/
    public long getSoFar(int id){
        return r.a().b(id);
    }

    public long getTotal(int id){
        return r.a().c(id);
    }

    /**
     *
     * @param id 下载任务id
     * @param path 本地文件路径
     */
    public int getStatus(int id, String path){
        return r.a().b(id,path);
    }

    /**
     * Returns the live list, not a copy; it changes as tasks start and finish, and entries are
     * added and removed under its own lock.
     */
    public List<a_2> getRunningTaskList(){
        return mRunningTaskList;
    }
    /* get info end*/

    /* task listener start*/
    public int replaceListener(int id,h listener){
        return r.a().a(id,listener);
    }
    /* task listener end*/

    public void bindService(){
        if(!r.a().d()) {
            r.a().c();
        }
    }

    /**
     * @param fileSize 需要的空间大小
     * @return
     */
    public boolean isEnoughForDownload(long fileSize){
        boolean flag = false;
        try{
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Free bytes = available blocks × block size, for example 1000 blocks × 4096 bytes =
            // 4,096,000 bytes.
            long totalFreeSize = blocks*blockSize;
            if (totalFreeSize >= fileSize) flag = true;

        }catch (Exception e){
        }
        return flag;
    }

    private h mFileDownloadListener = new m() {
        @Override
        protected void pending(a_2 task, int soFar,int total) {
            super.pending(task,soFar,total);
            // A task joins the running list on its first pending callback and leaves it in over().
            if (mRunningTaskList.indexOf(task)==-1) {
                synchronized (mRunningTaskList) {
                    mRunningTaskList.add(task);
                }
            }
            updatePreProgress(task,soFar,total);
        }

        @Override
        protected void connected(a_2 task, String etag, boolean isContinue, int soFar, int total){
            super.connected(task,etag,isContinue,soFar,total);
            updatePreProgress(task,soFar,total);
        }

        @Override
        protected void progress(a_2 task, int soFar,int total) {
            super.progress(task,soFar,total);
            updateProgress(task,soFar,total);
        }

        @Override
        protected void completed(a_2 task) {
            super.completed(task);
            updateCompleted(task);
        }

        @Override
        protected void paused(a_2 task, int soFar,int total) {
            super.paused(task,soFar,total);
            updatePaused(task,soFar,total);
        }

        @Override
        protected void error(a_2 task, Throwable e) {
            super.error(task,e);
            e.printStackTrace();
            updateException(task,e);
        }

        @Override
        protected void warn(a_2 task) {
            super.warn(task);
            // Updaters get a null Throwable here, so exception() must accept a null e.
            updateException(task, null);
        }

    };

    private void updatePreProgress(a_2 task, int soFar, int total){
        // Each dispatch iterates a snapshot, so an updater may add or remove itself during the
        // callback without breaking the loop.
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.preProgress(task,soFar,total);
        }
    }

    private void updateProgress(a_2 task, int soFar,int total){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.progress(task,soFar,total);
        }
    }

    private void updateCompleted(a_2 task){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.completed(task);
        }
    }

    private void updatePaused(a_2 task, int soFar,int total){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.paused(task,soFar,total);
        }
    }

    private void updateException(a_2 task, Throwable e){
        ArrayList<DownloadStatusUpdater> mUpdaters = (ArrayList<DownloadStatusUpdater>)mDownloadStatusUpdaters.clone();
        for(DownloadStatusUpdater downloadStatusUpdater : mUpdaters){
            downloadStatusUpdater.exception(task,e);
        }
    }

    public void addUpdater(DownloadStatusUpdater statusUpdater){
        // Duplicates are ignored, so one removeUpdater call fully unregisters an updater.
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
    public void over(a_2 task) {
        synchronized (mRunningTaskList) {
            mRunningTaskList.remove(task);
        }

    }

    /**
     * preProgress is fired for both the pending and the connected callbacks.
     */
    public interface DownloadStatusUpdater{
        void preProgress(a_2 task, int soFar, int total);
        void progress(a_2 task, int soFar, int total);
        void completed(a_2 task);
        void paused(a_2 task, int soFar, int total);
        void exception(a_2 task, Throwable e);
    }
}
