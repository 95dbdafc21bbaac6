/*
 * Handles the AccountKitLauncher result for the account binding screen. A non-null error message
 * is shown as a long toast. Otherwise the phone number, token and country code are passed to
 * BindPhoneActivity2 as the extras phone_num, token and code.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher;

class FacebookResultHandler implements AccountKitLauncher.AccountKitResultListener {
    final AccountBindingActivity activity;

    FacebookResultHandler(AccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String token, String errorMessage, String phoneNum, String countryCode) {
        if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("phone_num", phoneNum);
            intent.putExtra("token", token);
            intent.putExtra("code", countryCode);
            intent.setClass(activity, BindPhoneActivity2.class);
            activity.startActivity(intent);
        }
    }
}
