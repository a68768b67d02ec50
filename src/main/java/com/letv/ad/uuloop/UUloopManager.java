package com.letv.ad.uuloop;

import com.letv.ad.uuloop.http.HttpUtil;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. Its thread-pool settings go to the HttpUtil singleton, so every request
 * in the process shares them.
 */
public class UUloopManager {

	private static volatile UUloopManager mInstance;
	private final static long TIMEOUT = 3000L;
	private final static int MAX_THREAD_COUNT = 4;
	private final static int DEFAULT_TREAD_COUNT = 2;
	/**
	 * Static, so the flag is process-wide and does not depend on getInstance having been called.
	 */
	private static boolean isDebug = false;
	
	/**
	 * 默认是使用线程池, 如果不想使用, 调用{@link #setUseThreadPool(boolean)}, 传入false即可关闭<br>
	 * 默认线程池是核心2个线程, 最大4个线程,超时时间3秒<br>
	 * 想修改此默认配置, 调用{@link #initThreadPool(int, int, long, TimeUnit)}
	 */
	public static UUloopManager getInstance() {
		// Double-checked locking. The volatile field keeps other threads from seeing a half-built
		// instance.
		if(mInstance == null) {
			synchronized (UUloopManager.class) {
				if(mInstance == null) {
					mInstance = new UUloopManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 调试模式
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		UUloopManager.isDebug = isDebug;
	}
	
	public static boolean isDebug() {
		return isDebug;
	}
	
	/**
	 * 是否使用线程池
	 * @param use
	 */
	public void setUseThreadPool(boolean use) {
		HttpUtil.getInstance().setShouldUseThreadPool(use);
	}
	
	/**
	 * 使用默认线程池配置
	 */
	public void initThreadPool() {
		// Defaults are 2 core threads, at most 4, and idle threads kept for 3000 ms.
		initThreadPool(DEFAULT_TREAD_COUNT, MAX_THREAD_COUNT);
	}
	
	/**
	 * 线程池配置<br>
	 * 默认超时时间3秒
	 * @param corePoolSize
	 * @param maximumPoolSize
	 */
	public void initThreadPool(int corePoolSize, int maximumPoolSize) {
		initThreadPool(corePoolSize, maximumPoolSize, TIMEOUT, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 线程池配置
	 * @param corePoolSize
	 * @param maximumPoolSize
	 * @param keepAliveTime
	 * @param unit
	 */
	public void initThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) {
		HttpUtil.getInstance().initThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit);
	}
}
