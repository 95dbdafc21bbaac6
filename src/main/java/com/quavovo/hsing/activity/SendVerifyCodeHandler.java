/*
 * Handles the reply to a request to send a verification code from VerifyActvity, with a loading
 * dialog shown for the length of the request. Success with rescode 200 only shows a toast. A
 * network failure or any other reply stops the resend countdown, makes the resend text clickable
 * and highlighted again, clears countingDown and reports a "register_fail" event.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class SendVerifyCodeHandler extends AsyncHttpResponseHandler {
    final VerifyActvity activity;

    SendVerifyCodeHandler(VerifyActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog2.show(activity, HSingApplication.getInstance().getString(
                R.string.wait_a_moment), true);
    }

    /**
     * On network failure, the resend label's text is also reset before the toast and the report.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        LoadingDialog2.dismiss();
        activity.countdownTask.cancel();
        activity.resendTextView.setClickable(true);
        activity.resendTextView
                .setText(activity.getString(R.string.resend_verify_code));
        activity.countingDown = false;
        activity.highlightResendText();
        // Defaults to the send label plus "-100" and is replaced by the throwable's text when one
        // is given.
        String errInfo = HSingApplication.getInstance().getString(
                R.string.send_verify_code)
                + "-100";
        if (error != null) {
            errInfo = HSingApplication.getInstance().getString(
                    R.string.send_verify_code)
                    + " --> " + error.toString();
        }
        ToastUtils.show(
                activity, HSingApplication.getInstance().getString(
                        R.string.send_verify_code_fail));
        HttpReporter.logEvent2(
                "register_fail",
                errInfo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog2.dismiss();
        String result = new String(responseBody);
        boolean result1 = false;
        boolean success = false;
        int code = 0;
        // Parsing sits in its own try block, so a malformed body or a missing rescode still
        // reaches the failure branch below, with code 0, and the countdown is reset.
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("rescode")) {
                code = jsonObj.getInt("rescode");
                if (code == 200) {
                    success = true;
                }
                result1 = success ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result1) {
            ToastUtils.show(activity, R.string.send_success);
        } else {
            // The code is shown in parentheses: rescode 429 gives the resend prompt followed by
            // "(429)".
            ToastUtils.show(
                    activity, HSingApplication.getInstance().getString(
                            R.string.send_fail_please_resend)
                            + "(" + code + ")");
            activity.countdownTask.cancel();
            activity.resendTextView.setClickable(true);
            activity.countingDown = false;
            activity.highlightResendText();
        }
        // This repeats the condition above, so every failed reply is both shown as a toast and
        // reported.
        if (!result1) {
            HttpReporter.logEvent2(
                    "register_fail",
                    HSingApplication.getInstance().getString(
                            R.string.send_verify_code)
                            + code);
        }
    }

}
