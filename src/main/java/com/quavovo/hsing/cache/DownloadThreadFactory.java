/*
 * Creates threads for the download pool and names each from a counter kept on TaskExecutors, so
 * the names run download--0, download--1 and so on.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.utils.AppLog;

import java.util.concurrent.ThreadFactory;

class DownloadThreadFactory implements ThreadFactory {
    final TaskExecutors owner;

	DownloadThreadFactory(TaskExecutors taskExecutors) {
        this.owner = taskExecutors;
    }

	public Thread newThread(Runnable r) {
		AppLog.info("TEST", "new download " + owner.downloadThreadCount);
		return new Thread(r, "download--" + owner.downloadThreadCount++);
	}
}
