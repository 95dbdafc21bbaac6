/*
 * Creates threads for the long-task pool and names them long--0, long--1 and so on from a counter
 * kept on TaskExecutors.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.utils.AppLog;

import java.util.concurrent.ThreadFactory;

class LongThreadFactory implements ThreadFactory {
    final TaskExecutors owner;

	LongThreadFactory(TaskExecutors taskExecutors) {
        this.owner = taskExecutors;
    }

	public Thread newThread(Runnable r) {
		AppLog.info("TEST", "new long " + owner.longThreadCount);
		return new Thread(r, "long--" + owner.longThreadCount++);
	}
}
