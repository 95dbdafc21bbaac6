/*
 * Handles the reply to the request that sends a verification code for BindPhoneActivity. A rescode
 * of 200 shows a success toast. A network failure, another rescode, a missing rescode or
 * unparsable JSON all show a resend message and undo the countdown.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class SendCodeResponseHandler extends AsyncHttpResponseHandler {
    final BindPhoneActivity activity;
    final PersistentCookieStore cookieStore;

    SendCodeResponseHandler(BindPhoneActivity activity, PersistentCookieStore cookieStore) {
        this.activity = activity;
        this.cookieStore = cookieStore;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog2.dismiss();
        ToastUtils.show(activity, R.string.send_fail_please_resend);
        // Cancels the running countdown, clears countdownFinished and re-enables the send button
        // so the code can be requested again. onSuccess repeats these same three steps for any
        // reply that is not a success.
        activity.countdownTask.cancel();
        activity.countdownFinished = false;
        activity.enableSendCodeButton();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog2.dismiss();
        cookieStore.getCookies();
        String result = new String(responseBody);
        // Stays false unless rescode is exactly 200, so a parse error counts as a failure.
        boolean success = false;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("rescode")) {
                int code = object.getInt("rescode");
                if (code == 200) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            ToastUtils.show(activity, R.string.send_success);
        } else {
            ToastUtils.show(activity, R.string.send_fail_please_resend);
            activity.countdownTask.cancel();
            activity.countdownFinished = false;
            activity.enableSendCodeButton();
        }
    }
}
