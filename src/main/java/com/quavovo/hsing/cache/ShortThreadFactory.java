/*
 * Creates threads for the short-task pool and names them short--0, short--1 and so on from a
 * counter kept on TaskExecutors.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.utils.AppLog;

import java.util.concurrent.ThreadFactory;

class ShortThreadFactory implements ThreadFactory {
    final TaskExecutors owner;

	ShortThreadFactory(TaskExecutors taskExecutors) {
        this.owner = taskExecutors;
    }

	public Thread newThread(Runnable r) {
		AppLog.info("TEST", "new short " + owner.shortThreadCount);
		return new Thread(r, "short--" + owner.shortThreadCount++);
	}
}
