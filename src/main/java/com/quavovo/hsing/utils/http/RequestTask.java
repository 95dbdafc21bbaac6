/*
 * Moves doRequest off the caller's thread: HttpHelper2 queues it on the short-task pool, and run
 * sends the stored arguments to doRequest unchanged.
 */
package com.quavovo.hsing.utils.http;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

final class RequestTask implements Runnable {

    final String url;

    final HttpMethod method;

    final RequestParams params;

    final ResultCallback callback;

    final int resultCode;

    final Object tag;

    final ResponseHandler handler;

    RequestTask(String url, HttpMethod method, RequestParams params, ResultCallback callback, int resultCode, Object tag, ResponseHandler handler) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.callback = callback;
        this.resultCode = resultCode;
        this.tag = tag;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The timeout is fixed at 0 here, whatever value was given to requestAsync.
        HttpHelper2.doRequest(this.url, this.method, this.params, this.callback, 0, this.resultCode, this.tag, this.handler);
    }
}
