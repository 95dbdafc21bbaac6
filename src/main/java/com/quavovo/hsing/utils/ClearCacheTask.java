/*
 * Deletes the works disk cache on a background thread and posts event 208, whose cacheHit is true
 * only when the delete succeeded.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.quavovo.hsing.event.EventDispatcher;

import java.io.IOException;

class ClearCacheTask implements Runnable {
	
	final WorksCache cache;
	
	ClearCacheTask(WorksCache cache) {
		this.cache= cache;
	}

	@Override
	public void run() {
		// Holding lock keeps addFile and flush off the cache until initDiskCache reopens it; lock
		// is reentrant, so that nested call can take it.
		synchronized (cache.lock) {
			cache.initializing = true;
			final EventDispatcher.Event cacheClearFinish= new EventDispatcher.Event(208);
			cacheClearFinish.cacheHit = false;
			if (cache.diskLruCache != null && !cache.diskLruCache.isClosed()) {
				try {
					cache.diskLruCache.delete();
					Log.d("WorksCache", "Disk cache cleared");
					cacheClearFinish.cacheHit = true;
				} catch (final IOException e) {
					Log.e("WorksCache", "clearCache - " + e);
				}
				cache.diskLruCache = null;
				cache.initDiskCache();
			}
			EventDispatcher.getInstance().post(cacheClearFinish);
		}
	}

}
