/*
 * Handles the server reply to the registration request. It dismisses the loading dialog, reads
 * rescode from the JSON body, and then shows a dialog, shows a toast or moves on to login.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterRequestCallback implements HttpHelper2.ResultCallback {
    final RegisterActivity2 activity;

    RegisterRequestCallback(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int status, String result, int seq, Object tag) {
        // Replies that arrive after the activity has begun finishing are ignored, and its dialogs
        // are left alone.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        LoadingDialog2.dismiss();

        // A non-200 HTTP status does nothing beyond dismissing the loading dialog.
        if (status == 200) {
            try {
                JSONObject obj = new JSONObject(result);
                int rescode = obj.getInt("rescode");
                // 401 shows loginDialog and 403 shows recheckDialog. 402 and 404 toast the code
                // and message joined by a colon, such as "404:" plus the message. Other codes are
                // ignored. A body that is not valid JSON or lacks rescode is only logged.
                switch (rescode) {
                    case 401:
                        this.activity.loginDialog.show();
                        break;
                    case 402:
                    case 404:
                        Toast.makeText(this.activity, rescode + ":" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    case 403:
                        this.activity.recheckDialog.show();
                        break;
                    // step is set to 1 before login is called, so a later tap on finish logs in again.
                    case 200:
                        this.activity.step = 1;
                        this.activity.login();
                        break;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
