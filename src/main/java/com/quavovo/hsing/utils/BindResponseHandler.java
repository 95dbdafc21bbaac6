/*
 * Handles the server reply to a Facebook bind request started from an activity. A loading dialog
 * is shown when the request starts and is dismissed on either outcome. The body is parsed as JSON
 * and its rescode chooses the result. On 200 the bind id is saved through AppPrefs and the
 * callback gets true. On 302 an already-bound toast is shown and the callback gets false. Any
 * other code, a missing rescode, a parse error or a network failure ends in the bind-failed toast
 * and false.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/*package*/ class BindResponseHandler extends HttpHelper2.ResponseHandler {
    final FacebookBinder owner;
    final Activity activity;
    final String bindId;
    final FacebookBinder.BindCallback callback;

    BindResponseHandler(FacebookBinder owner, Activity activity, String bindId, FacebookBinder.BindCallback callback){
        this.owner = owner;
        this.activity = activity;
        this.bindId = bindId;
        this.callback = callback;
    }

    @Override
    public void onRequestStart() {
        super.onRequestStart();
        // The dialog is only shown while the activity is still alive, and both result paths guard
        // the dismiss the same way.
        if(activity != null && !activity.isFinishing()){
            LoadingDialog2.show(activity, R.string.binding, true);
        }
    }

    @Override
    public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
        if(activity != null && !activity.isFinishing()){
            LoadingDialog2.dismiss();
        }
        String content = new String(bytes);
        JSONObject json;
        try {
            json = new JSONObject(content);
            if (json.has("rescode")) {
                switch (json.getInt("rescode")) {
                    case 200:
                        ToastUtils.show(activity, R.string.bind_success);
                        // The id is stored through "" +, so a null bind id is saved as the text
                        // "null".
                        AppPrefs.getInstance().setBindFacebookName("" + bindId);
                        if (callback != null) {
                            callback.onResult(true);
                            // Returning here keeps the shared failure toast and callback at the
                            // end of the method from running as well.
                            return;
                        }
                        break;
                    case 302:
                        ToastUtils.show(activity, R.string.this_facebook_had_binded);
                        if (callback != null) {
                            callback.onResult(false);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.show(activity, R.string.bind_fail);
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public void onFailureResult(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        if(activity != null && !activity.isFinishing()){
            LoadingDialog2.dismiss();
        }
        ToastUtils.show(activity, R.string.bind_fail);
        if(callback != null){
            callback.onResult(false);
        }
    }
}
