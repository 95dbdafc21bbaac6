/*
 * Delivers a failed request to its ResponseHandler by running onFailureResult, then records stats
 * and writes a log line with the handler's url and the error message.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

import org.apache.http.Header;

class FailureRunnable implements Runnable {

    final ResponseHandler handler;

    final int statusCode;

    final Header[] headers;

    final byte[] body;

    final Throwable exception;

    FailureRunnable(ResponseHandler handler, int statusCode, Header[] headers, byte[] body, Throwable error) {
        this.handler = handler;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.exception = error;
    }

    @Override
    public void run() {
        this.handler.onFailureResult(statusCode, headers, body, exception);
        String message = this.exception.getMessage();
        // Code 0 marks the call as failed in the stats, while SuccessRunnable passes the status
        // parsed from the JSON body.
        this.handler.reportStats(0, statusCode, message);
        AppLog.info("HttpsUtils", this.handler.url + " : failed ---> " + message);
    }
}
