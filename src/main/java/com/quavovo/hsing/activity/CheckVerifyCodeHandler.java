/*
 * Handles the server reply to a verification-code check from VerifyActvity. A loading dialog is
 * shown when the request starts and dismissed on both failure and success. A rescode of 200 moves
 * on to registerAccount. Network failures and any other code show a toast and report a
 * "register_fail" event through HttpReporter.
 */
package com.quavovo.hsing.activity;

import android.util.Log;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckVerifyCodeHandler extends AsyncHttpResponseHandler {
    final VerifyActvity activity;

    CheckVerifyCodeHandler(VerifyActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog2.show(activity, HSingApplication.getInstance().getString(
                R.string.wait_a_moment), true);
    }

    /**
     * errInfo defaults to the check label plus "-100" and is replaced by the throwable's text when
     * one is given; the user only sees the generic network tip.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        LoadingDialog2.dismiss();
        String errInfo = HSingApplication.getInstance().getString(
                R.string.check_verify_code)
                + "-100";
        if (error != null) {
            errInfo = HSingApplication.getInstance().getString(
                    R.string.check_verify_code)
                    + " --> " + error.toString();
        }
        ToastUtils.show(
                activity, HSingApplication.getInstance().getString(
                        R.string.net_is_invalid_tip));
        HttpReporter.logEvent2(
                "register_fail",
                errInfo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog2.dismiss();
        String result = new String(responseBody);
        Log.d("check verify code", result);
        try {
            JSONObject jsonObj = new JSONObject(result);
            boolean result1 = false;
            boolean success = false;
            int code = 0;
            // Without a "rescode" key, neither registerAccount nor the error toast runs, and code
            // stays 0 for the report below.
            if (jsonObj.has("rescode")) {
                code = jsonObj.getInt("rescode");
                if (code == 200) {
                    success = true;
                    activity.registerAccount();
                } else {
                    ToastUtils.show(activity, R.string.verify_code_error);
                }
                result1 = success ? true : false;
            }
            // Reports every non-200 outcome, including a missing rescode, with the code appended:
            // rescode 403 logs the check label followed by 403.
            if (!result1) {
                HttpReporter.logEvent2(
                        "register_fail",
                        HSingApplication.getInstance().getString(
                                R.string.check_verify_code)
                                + code);
            }

        } catch (Exception e) {
            // A body that is not valid JSON, or a rescode that is not an integer, only prints the
            // stack trace: no toast and no report follow.
            e.printStackTrace();
        }

    }
}
