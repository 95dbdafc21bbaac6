/*
 * Handles the server's check of a phone number for BindPhoneActivity. A rescode of 200 means the
 * number is already registered and shows a top toast. A rescode of 401 continues the flow, and the
 * registered flag chooses between sending a verification code and the activity's onRetry.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.TopToast;

import org.apache.http.Header;
import org.json.JSONObject;

class PhoneCheckResponseHandler extends HttpHelper2.ResponseHandler {
    final BindPhoneActivity activity;
    final boolean registered;

    PhoneCheckResponseHandler(BindPhoneActivity activity, boolean registered) {
        this.activity = activity;
        this.registered = registered;
    }

    @Override
    public void onRequestStart() {
        super.onRequestStart();
    }

    @Override
    public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog2.dismiss();
        String result = new String(responseBody);
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("rescode")) {
                int code = object.getInt("rescode");
                // Codes other than 200 and 401 fall through with no message, as do a reply without
                // rescode and a parse error, after the dialog is dismissed.
                switch (code) {
                    case 200:
                        TopToast.showToast(activity, activity.anchorView, R.string.this_phone_had_registered);
                        break;
                    case 401:
                        // The flag is fixed per request in the constructor.
                        if (registered) {
                            activity.sendVerifyCode();
                        } else {
                            activity.onRetry();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog2.dismiss();
        ToastUtils.show(activity, R.string.net_is_invalid_tip);
    }
}
