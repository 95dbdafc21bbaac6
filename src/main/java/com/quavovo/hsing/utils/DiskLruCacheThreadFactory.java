package com.quavovo.hsing.utils;

import java.util.concurrent.ThreadFactory;

/**
 * Builds the named threads used by the DiskLruCache executor.
 */
class DiskLruCacheThreadFactory implements ThreadFactory {
	final DiskLruCache cache;

	DiskLruCacheThreadFactory(DiskLruCache disklrucache) {
		cache = disklrucache;
	}

	/**
	 * Every thread gets the same fixed name, and the cache field is not read here.
	 */
	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "DiskLruCache Thread");
	}
}
