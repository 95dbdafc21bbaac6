/*
 * Handles the HTTP reply to a feedback request and shows a toast only when the server confirms it;
 * every other outcome stays silent.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 反馈结果回调 */
class FeedbackResultCallback implements HttpHelper2.ResultCallback {

    final KMusicActivity activity;

    FeedbackResultCallback(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, String response, int songId, Object userData) {
        // Skips all UI work once the activity is finishing, so no toast appears after the screen
        // closes.
        if (activity.isFinishing()) {
            return;
        }

        if (errCode == 200) {
            // 响应成功
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (JsonResponseUtils.isSuccess(jsonObject)) {
                    // getBoolean throws JSONException when response_data is absent or not a
                    // boolean; that case, like malformed JSON, lands in the catch below and is
                    // only logged.
                    if (jsonObject.getBoolean("response_data")) {
                        // 反馈成功
                        ToastUtils.show(activity, R.string.is_feedback);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
