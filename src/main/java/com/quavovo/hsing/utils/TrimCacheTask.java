/*
 * Runnable for trimCacheAsync that calls WorksCache.trimCache when run.
 */
package com.quavovo.hsing.utils;

class TrimCacheTask implements Runnable {
	
	final WorksCache cache;
	
	TrimCacheTask(WorksCache cache) {
		this.cache= cache;
	}

	@Override
	public void run() {
		cache.trimCache();
	}

}
