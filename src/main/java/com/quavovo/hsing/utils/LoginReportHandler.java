/*
 * Handles the login report response. A JSON result of 0 or 1 records in AppPrefs that the daily
 * report succeeded and when; any other result, bad JSON or a network failure changes nothing.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class LoginReportHandler extends AsyncHttpResponseHandler {
    final LoginReportTask task;

    LoginReportHandler(LoginReportTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        // Decoded with the platform default charset before it is logged and parsed.
        String response = new String(content);
        Log.i("report login", response);
        try {
            JSONObject jobj = new JSONObject(response);
            int result = jobj.getInt("result");
            //统计成功,记录成功时间
            if (result == 0 || result == 1) {
                AppPrefs.getInstance().setDailyReportResult(true);
                // Stored as epoch milliseconds.
                AppPrefs.getInstance().setDailyReportTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errorCode, Header[] headers,
                          byte[] content, Throwable e) {
        Log.i("report login", "onFailure");
    }
}
