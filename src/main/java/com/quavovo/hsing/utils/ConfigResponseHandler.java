/*
 * Receives the GetConfigure response and passes the JSON text of its response_data object to
 * HttpReporter.applyConfig, but only when the HTTP status is 200 and the body reports success.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler implements HttpHelper2.ResultCallback {
    @Override
    public void onResult(int statusCode, String content, int type,
                         Object tag) {
        // Stays null on a non-200 status, a failed result or unparsable JSON. applyConfig then
        // fails to parse null inside its catch, so the current config is kept.
        String dataString = null;
        if(statusCode == HttpStatus.SC_OK){
            try {
                JSONObject object = new JSONObject(content);
                if(JsonResponseUtils.isSuccess(object)){
                    dataString = object.optJSONObject("response_data").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HttpReporter.applyConfig(dataString);
    }
}
