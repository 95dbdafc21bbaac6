/*
 * Passes upload or download progress from the loopj thread to the handler's onProgressUpdate,
 * which runs on the main looper unless the handler is synchronous.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

class ProgressRunnable implements Runnable {

    final ResponseHandler handler;

    final int bytesWritten;

    final int totalSize;

    ProgressRunnable(ResponseHandler handler, int bytesWritten, int totalSize) {
        this.handler = handler;
        this.bytesWritten = bytesWritten;
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        this.handler.onProgressUpdate(this.bytesWritten, this.totalSize);
    }
}
