/*
 * Runs the handler's onRequestStart when a request begins, posted by ResponseHandler.onStart after
 * the start time is recorded.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

class StartRunnable implements Runnable {

    final ResponseHandler handler;

    StartRunnable(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.onRequestStart();
    }
}
