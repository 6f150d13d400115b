package com.zalneno.smw.utils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A singleton class for thread pool.
 * 
 * <br>Downloading: total has 4 download threads.
 * 
 * <br>Network: total has 3 network threads.
 * 
 * <br>Local: total has 4 local threads.
 * 
 * <br>Tasks are added with submit(), so cancelling is possible.
 */
public class ThreadsPool
{
	/** TAG for logging */
	private static final String TAG = "ThreadsPool";

	/** KEEP ALIVE TIME for idle threads */
	private static final int KEEP_ALIVE_TIME = 3 * 60;
	
	/** Time Unit */
	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

	/** Download: Core Thread Size */
	private static final int DOWNLOAD_CORE_THREAD_SIZE = 4;
	
	/** Local: Core Thread Size */
	private static final int LOCAL_CORE_THREAD_SIZE = 4;
	
	/** Network: Core Thread Size */
	private static final int NETWORK_CORE_THREAD_SIZE = 3;
	
	private BlockingQueue<Runnable> mDownloadQueue;
	private BlockingQueue<Runnable> mLocalQueue;
	private BlockingQueue<Runnable> mNetworkQueue;
	
    /** thread pool for downloading files (max: DOWNLOAD_CORE_THREAD_SIZE) */
    private ThreadPoolExecutor mDownloadPool;
    /** thread pool for network operation (max: NETWORK_CORE_THREAD_SIZE) */
    private ThreadPoolExecutor mNetWorkPool;
    /** thread pool for local operation (max: LOCAL_CORE_THREAD_SIZE) */
    private ThreadPoolExecutor mLocalPool;

	//初始化单例模型
	private static ThreadsPool sInstance;

    /**
     * 构造函数,私有访问权限
     */
    private ThreadsPool() 
    {
        mDownloadQueue = new LinkedBlockingQueue<Runnable>();
        // Core equals max with an unbounded queue, so each pool never exceeds its fixed size and
        // extra tasks wait in the queue.
        mDownloadPool = new ThreadPoolExecutor(DOWNLOAD_CORE_THREAD_SIZE, 
                DOWNLOAD_CORE_THREAD_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, mDownloadQueue);
        
        mLocalQueue = new LinkedBlockingQueue<Runnable>();
        mLocalPool= new ThreadPoolExecutor(LOCAL_CORE_THREAD_SIZE, 
        		LOCAL_CORE_THREAD_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, mLocalQueue);
        
        mNetworkQueue = new LinkedBlockingQueue<Runnable>();
        // Keep-alive only expires threads above core size, and there are none here, so idle
        // threads stay alive until shutdown.
        mNetWorkPool = new ThreadPoolExecutor(NETWORK_CORE_THREAD_SIZE, 
        		NETWORK_CORE_THREAD_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, mNetworkQueue);
        
        LogUtil.logD(TAG, "Thread pool initialized.");
    }

    /**
     * 获取单例实例，首次调用时创建
     * @return
     */
    public synchronized static ThreadsPool getInstanse()
    {
        if(sInstance==null)
            sInstance = new ThreadsPool();
        return sInstance;
    }
    
    public Future<?> executeDownloadTask(Runnable task) {
    	return executeTask(mDownloadPool, task);
    }
    
    public Future<?> executeLocalTask(Runnable task) {
    	return executeTask(mLocalPool, task);
    }
    
    public Future<?> executeNetWorkTask(Runnable task) {
    	return executeTask(mNetWorkPool, task);
    }
    
    /**
     * Returns null when the pool is missing or shut down, so callers must check the Future. A
     * shut-down pool is never recreated, and this singleton keeps returning it.
     */
    public Future<?> executeTask(ThreadPoolExecutor pool, Runnable task) {
    	Future<?> future = null;
    	if (pool != null && !pool.isShutdown()) {
    		future = pool.submit(task);
    	}
    	return future;
    }
    
    public void cancel(List<Future<?>> futures) {
        if (futures != null) {
        	int cancelCount = 0;
        	for (Future<?> future : futures) {
        		// cancel(true) interrupts a running task. It returns false for tasks already
        		// finished or cancelled, which are not counted.
        		if (future.cancel(true))
        			cancelCount++;
        	}
        	LogUtil.logD(TAG, "Thread pool cancelled (" + cancelCount + ") task(s).");
        }
    }
    
    public void shutdownAll() {
    	shutdownPool(mDownloadPool);
    	shutdownPool(mLocalPool);
    	shutdownPool(mNetWorkPool);
    	// Clearing the queues after shutdown() drops tasks that had not started, so only
    	// already-running tasks complete.
    	cancelAllNotScheduledTasks();
    }
    
    public void shutdownAllNow() {
    	shutdownPoolNow(mDownloadPool);
    	shutdownPoolNow(mLocalPool);
    	// shutdownNow already drains and interrupts, so the clear below only catches what it left.
    	shutdownPoolNow(mNetWorkPool);
    	cancelAllNotScheduledTasks();
    }
    
    /**
     * Shutdown the given thread pool; already submitted tasks still run.
     */
    private void shutdownPool(ThreadPoolExecutor pool) {
    	if (pool != null) pool.shutdown();
    }
    
    /**
     * Shutdown the given thread pool immediately, interrupting running tasks.
     */
    private void shutdownPoolNow(ThreadPoolExecutor pool) {
    	if (pool != null) pool.shutdownNow();
    }
    
    public void cancelAllNotScheduledTasks() {
    	cancelNotScheduledLocalTasks();
    	cancelNotScheduledNetworkTasks();
    	cancelNotScheduledDownloadTasks();
    }
    
    public void cancelNotScheduledLocalTasks() {
    	mLocalQueue.clear();
    }
    public void cancelNotScheduledNetworkTasks() {
    	mNetworkQueue.clear();
    }
    public void cancelNotScheduledDownloadTasks() {
    	mDownloadQueue.clear();
    }
}
