/*
 * Timer for periodic log uploads. Message 1 flushes HttpReporter's log and, when reportFeq is
 * nonzero, reposts itself after reportFeq ms; a reportFeq of 0 stops the cycle.
 */
package com.quavovo.hsing.utils;

import android.os.Handler;
import android.os.Message;

final class UploadHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                HttpReporter.flushHttpLog();
                if (HttpReporter.config.reportFeq != 0) {
                    // 如果设置了上传频次，定时上传
                    HttpReporter.handler.sendEmptyMessageDelayed(1,
                            HttpReporter.config.reportFeq);
                }
                break;
        }
    }
}
