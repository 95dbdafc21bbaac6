/*
 * Handles the reply to the phone binding request, showing a loading dialog from the start and
 * dismissing it on any reply. A rescode of 200 stores the bound mobile in AppPrefs and finishes
 * the activity with RESULT_OK. A rescode of 404 reports the number as already bound, and other
 * codes show a generic error.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class BindPhoneResponseHandler2 extends HttpHelper2.ResponseHandler {
    final BindPhoneActivity activity;

    BindPhoneResponseHandler2(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestStart() {
        super.onRequestStart();
        LoadingDialog2.show(activity, activity.getString(R.string.verifying_phone_number), true);
    }

    @Override
    public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
        // The body is decoded with the platform default charset. A body that is not JSON, or has
        // no rescode, shows nothing; a parse error is only printed.
        String result = new String(responseBody);
        LoadingDialog2.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("rescode")) {
                int code = object.getInt("rescode");
                switch (code) {
                    case 200:
                        // activity.mobile holds the +code-number string that BindClickListener set
                        // before the request.
                        AppPrefs.getInstance().setBindMobile(activity.mobile);
                        ToastUtils.show(activity, R.string.bind_success);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        break;
                    case 404:
                        ToastUtils.show(activity, R.string.this_phone_had_binded);
                        break;
                    default:
                        ToastUtils.show(activity, R.string.error);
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
