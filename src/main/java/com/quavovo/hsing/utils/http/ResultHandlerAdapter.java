/*
 * Turns the raw byte results of a ResponseHandler into the string-based ResultCallback that
 * HttpHelper2.doRequest uses when the caller supplies no handler. Start and progress events reach
 * the callback only when it also implements ProgressCallback.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.utils.http.HttpHelper2.ProgressCallback;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import java.net.HttpURLConnection;

import org.apache.http.Header;

final class ResultHandlerAdapter extends ResponseHandler {

    final ResultCallback callback;

    final int resultCode;

    final Object tag;

    ResultHandlerAdapter(ResultCallback callback, int resultCode, Object tag) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.tag = tag;
    }

    @Override
    public void onRequestStart() {
        if (this.callback != null && this.callback instanceof ProgressCallback) {
            ((ProgressCallback) callback).onStart2();
        }
    }

    @Override
    public void onProgressUpdate(int bytesWritten, int totalSize) {
        if (this.callback != null && this.callback instanceof ProgressCallback) {
            ((ProgressCallback) callback).onProgress4(totalSize, bytesWritten);
        }
    }

    public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
        if (this.callback != null) {
            // The body is decoded with the platform default charset, and a null body becomes "".
            // The reported status is always HTTP_OK, not the actual status code.
            final String result = responseBody != null ? new String(responseBody) : "";
            callback.onResult(HttpURLConnection.HTTP_OK, result, resultCode, tag);
        }
    }

    public void onFailureResult(int status, Header[] headers, byte[] body, Throwable error) {
        if (this.callback != null) {
            // The error object is dropped, so the callback sees only the status and the body text.
            final String result = body != null ? new String(body) : "";
            callback.onResult(status, result, resultCode, tag);
        }
    }
}
