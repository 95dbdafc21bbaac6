/*
 * Runs on a successful response. It delivers the body to the handler first, then reads a status
 * code from the JSON body, shows the server's error text as a toast for status 20000, and records
 * stats and a log line.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SuccessRunnable implements Runnable {

    final ResponseHandler handler;

    final int statusCode;

    final Header[] headers;

    final byte[] body;

    SuccessRunnable(ResponseHandler handler, int statusCode, Header[] headers, byte[] responseBody) {
        this.handler = handler;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = responseBody;
    }

    @Override
    public void run() {
        this.handler.onSuccessResult(statusCode, headers, body);
        int errorCode = 0;
        String string = "";
        // A null body becomes "", which fails JSON parsing and leaves errorCode at 0.
        if (body != null) {
            string = new String(body);
        }
        try {
            JSONObject root = new JSONObject(string);
            // A body that is not a JSON object only prints the parse error, and the stats then
            // record code 0.
            errorCode = JsonResponseUtils.getStatusCode(root);
            if (errorCode == 20000) {
                String errorMessage = JsonResponseUtils.getErrorMessage(root);
                if (errorMessage != null) {
                    HSingApplication context = HSingApplication.getInstance();
                    ToastUtils.show(context, errorMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status codes taken from the JSON body, including 20000, are passed to the stats even
        // though the request itself succeeded.
        this.handler.reportStats(errorCode, statusCode, "");
        AppLog.info("HttpsUtils", this.handler.url + " : success ---> " + string);
    }
}
