/*
 * Handles the result from AccountKitLauncher for AccountLoginActivity. A non-null message is shown
 * as a long toast. Otherwise the phone number, token and code are forwarded as extras to the next
 * screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher;

class LoginResultCallback implements AccountKitLauncher.AccountKitResultListener {

    final AccountLoginActivity activity;

    LoginResultCallback(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String token, String message, String phoneNum, String code) {
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("phone_num", phoneNum);
            intent.putExtra("token", token);
            intent.putExtra("code", code);
            // loginFlag 1 leads to RegisterActivity2 and 2 to FindPasswordActivity2; the target
            // class is set only for these two values, and the login activity is finished after the
            // start call.
            if (activity.loginFlag == 1) {
                intent.setClass(activity, RegisterActivity2.class);
            }
            if (activity.loginFlag == 2) {
                intent.setClass(activity, FindPasswordActivity2.class);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
