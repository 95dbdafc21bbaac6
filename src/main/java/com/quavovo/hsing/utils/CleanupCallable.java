/*
 * Runs cache maintenance under the cache's lock: if the journal writer is non-null, trims to size,
 * and when a rebuild is required, rebuilds the journal and resets the redundant operation count.
 */
package com.quavovo.hsing.utils;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Trims the cache and rebuilds its journal when required.
 */
class CleanupCallable implements Callable {
	final DiskLruCache cache;

	CleanupCallable(DiskLruCache disklrucache) {
		cache = disklrucache;
	}

	@Override
	public Object call() throws IOException {
		return cleanup();
	}

	public Void cleanup() throws IOException {
		synchronized(cache) {
			if(cache.journalWriter != null) {
				cache.trimToSize();
				if(cache.journalRebuildRequired()) {
					cache.rebuildJournal();
					cache.redundantOpCount = 0;
				}
			}
		}
		return null;
	}
}
