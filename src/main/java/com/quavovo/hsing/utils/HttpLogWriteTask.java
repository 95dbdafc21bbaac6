/*
 * Appends one HTTP-call log line to HttpReporter's file, holding the class lock that flushHttpLog
 * also holds, and triggers an upload once the line count reaches config.reportCnt.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

final class HttpLogWriteTask implements Runnable {
    final String logLine;

    HttpLogWriteTask(String logLine) {
        this.logLine = logLine;
    }

    @Override
    public void run() {
        synchronized (HttpReporter.class) {
            // With no upload URL, as in the default config, the line is dropped and any pending
            // timer message is cancelled.
            if (TextUtils.isEmpty(HttpReporter.config.reportUrl)) {
                HttpReporter.handler.removeMessages(1);
            } else {
                FileUtils.writeLine(HttpReporter.httpLogFile, logLine, true);
                HttpReporter.httpLogCount++;
                if (HttpReporter.config != null
                        && HttpReporter.httpLogCount >= HttpReporter.config.reportCnt) {
                    HttpReporter.handler.removeMessages(1);
                    // 如果日志条数>=指定值，则上传日志
                    HttpReporter.flushHttpLog();
                    // 重启定时器，保证下次在固定时间后上传日志
                    HttpReporter.handler.sendEmptyMessageDelayed(1,
                            HttpReporter.config.reportFeq);
                }
                // Persisted so initHttpLog can restore the count after a restart; after a flush
                // this stores 0.
                AppPrefs.getInstance().putInt2("httplogcount", HttpReporter.httpLogCount);
            }
        }
    }
}
