/*
 * Receives the phone verification result for registration and stores it on the activity.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher;

class RegisterCodeCallback implements AccountKitLauncher.AccountKitResultListener {
    final RegisterActivity2 activity;

    RegisterCodeCallback(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String token, String errorCode, String phoneNum, String countryCode) {
        // A non-null errorCode is shown as a long toast and nothing is stored. Otherwise the phone
        // number, country code and token are kept for later steps, and the number is shown in
        // phoneView.
        if (errorCode != null) {
            Toast.makeText(this.activity, errorCode, Toast.LENGTH_LONG).show();
            return;
        }

        this.activity.phoneView.setText(phoneNum);
        this.activity.phoneNum = phoneNum;
        this.activity.countryCode = countryCode;
        this.activity.token = token;
    }
}
