/*
 * Handles the reply to a verification code check for BindPhoneActivity, showing a verifying dialog
 * while the request runs. A rescode of 200 moves on to the activity's bindPhone. Any other rescode
 * shows a wrong-code toast, and a network failure shows a connection toast.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class VerifyCodeResponseHandler extends AsyncHttpResponseHandler {
    final BindPhoneActivity activity;
    final PersistentCookieStore cookieStore;

    VerifyCodeResponseHandler(BindPhoneActivity activity, PersistentCookieStore cookieStore) {
        this.activity = activity;
        this.cookieStore = cookieStore;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog2.show(activity, activity.getString(R.string.verifying), true);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog2.dismiss();
        ToastUtils.show(activity, R.string.net_is_invalid_tip);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog2.dismiss();
        cookieStore.getCookies();
        String result = new String(responseBody);
        try {
            JSONObject object = new JSONObject(result);
            // A reply that is not JSON, or has no rescode, shows nothing after the dialog closes;
            // the parse error is only printed.
            if (object.has("rescode")) {
                int code = object.getInt("rescode");
                if (code == 200) {
                    activity.bindPhone();
                } else {
                    ToastUtils.show(activity, R.string.verify_code_error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
