/*
 * Handles the first-activation report response. A JSON result of 0 or 1 marks the report as done
 * in SharedPrefUtil, so FirstUseReportTask stops resending it. Any other result, an unparsable
 * body or a network failure leaves the flag unset.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class FirstUseReportHandler extends AsyncHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        // Decoded with the platform default charset.
        String response = new String(content);
        Log.i("report first use", response);
        try {
            JSONObject jobj = new JSONObject(response);
            int result = jobj.getInt("result");
            if (result == 0 || result == 1) {
                SharedPrefUtil.getInstance().setReportFirstUseSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errorCode, Header[] headers,
                          byte[] content, Throwable e) {
        Log.i("report first use", "onFailure");
    }
}
