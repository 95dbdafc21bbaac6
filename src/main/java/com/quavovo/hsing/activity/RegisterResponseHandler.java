/*
 * Handles the registration request sent from the verify screen, showing a wait dialog while it
 * runs. On rescode 200 it logs in with the phone number and password the activity holds. On 401 it
 * reports the phone as already registered. Any rescode other than 200 is reported as a
 * register_fail event. A network failure shows a connection tip and reports -100.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class RegisterResponseHandler extends AsyncHttpResponseHandler {

    final VerifyActvity activity;
    final PersistentCookieStore cookieStore;

    RegisterResponseHandler(VerifyActvity activity, PersistentCookieStore cookieStore) {
        this.activity = activity;
        this.cookieStore = cookieStore;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog2.show(activity, HSingApplication.getInstance().getString(R.string.wait_a_moment), true);
    }
    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        cookieStore.getCookies();
        LoadingDialog2.dismiss();
        // The body is decoded with the platform default charset.
        String result = new String(bytes);
        boolean success = false;
        try {
            String message = activity.getString(R.string.register_failed);
            JSONObject json = new JSONObject(result);
            if (json.has("message")) {
                message = json.getString("message");
            }
            int code = -1;
            // Without a rescode no branch runs and no failure event is reported.
            if (json.has("rescode")) {
                code = json.getInt("rescode");
                switch (code) {
                    case 200: {
                        int uid = -1;
                        if (json.has("uid")) {
                            uid = json.getInt("uid");
                        }
                        // Login uses the activity's stored encoded phone and password, not values
                        // from the response.
                        activity.loginWithCredentials(1, activity.phoneNumberEncode, activity.password);
                        success = true;
                    }
                    break;
                    case 401:{
                            ToastUtils.show(activity, R.string.this_phone_had_registered);
                        }
                        break;
                }
                // The code is appended to the message text; for example, rescode 401 reports the
                // register_fail string followed by 401.
                if (!success) {
                    HttpReporter.logEvent2("register_fail", HSingApplication.getInstance().getString(R.string.register_fail) + code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        LoadingDialog2.dismiss();
        ToastUtils.show(activity, R.string.net_is_invalid_tip);
        // -100 is appended in place of a server rescode when the request itself fails.
        HttpReporter.logEvent2("register_fail", HSingApplication.getInstance().getString(R.string.register_fail) + -100);
    }
}
