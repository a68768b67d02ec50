/*
 * Runs tasks on a ThreadPoolExecutor: submit logs and queues a task, and remove drops a task that
 * has not yet started.
 */
package com.letv.ad.uuloop.thread;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpThreadPool {
	
	private ThreadPoolExecutor mExecutor;
	
	/**
	 * This queue has no capacity limit, so it accepts every task and the pool never starts threads
	 * beyond corePoolSize.
	 */
	private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingDeque<Runnable>();

	

	public HttpThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
		
		mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,mBlockingQueue);
	}

	public void submit(Runnable r){
		Log.i("uuloop-", "ThreadPool submit");
		mExecutor.execute(r);
	}
	
	public void remove(Runnable r){
		mExecutor.remove(r);
	}
}
