/*
 * Holds the app's three thread pools behind a lazily created singleton. The short pool starts
 * threads on demand and has no queue. The long and download pools keep 4 core threads, queue up to
 * 10 tasks and then grow to 10 threads, after which they drop the oldest queued task. The thread
 * factories read and bump the static counters to name threads.
 */
package com.quavovo.hsing.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static TaskExecutors instance;
	// thread counters
	static int shortThreadCount = 0;
	static int longThreadCount = 0;
	static int downloadThreadCount = 0;
	
	private final ExecutorService shortPool 
	= new ThreadPoolExecutor(0, Integer.MAX_VALUE, 
							60L, TimeUnit.SECONDS, 
							new SynchronousQueue<Runnable>(), new ShortThreadFactory(this));
	
	/**
	 * With 10 threads busy and 10 tasks queued, one more task evicts the oldest waiting task
	 * instead of being rejected.
	 */
	private final ExecutorService longPool 
	= new ThreadPoolExecutor(4, 10, 60L, TimeUnit.SECONDS, 
							new LinkedBlockingQueue<Runnable>(10), 
							new LongThreadFactory(this), 
							new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private final ExecutorService downloadPool 
	= new ThreadPoolExecutor(4, 10, 60L, TimeUnit.SECONDS,
							new LinkedBlockingQueue<Runnable>(10), 
							new DownloadThreadFactory(this), 
							new ThreadPoolExecutor.DiscardOldestPolicy());
	
	
	public static TaskExecutors getInstance() {
		if (instance == null) {
			synchronized (TaskExecutors.class) {
				if (instance == null) {
					instance = new TaskExecutors();
				}
			}
		}
		return instance;
	}
	
	private TaskExecutors() {
		
	}
	
	public ExecutorService getDownloadExecutor() {
		return downloadPool;
	}
	
	public void executeShort(Runnable command) {
		shortPool.execute(command);
	}
	
	public void executeLong(Runnable command) {
		longPool.execute(command);
	}
	
}
