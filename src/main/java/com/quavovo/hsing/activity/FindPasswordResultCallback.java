/*
 * Receives the phone verification outcome for password recovery and copies it into the activity.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher.AccountKitResultListener;

class FindPasswordResultCallback implements AccountKitResultListener {
	final FindPasswordActivity2 activity;
	FindPasswordResultCallback(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String token, String errorStr, String phoneNum, String countryCode) {
		// A non-null error is only shown as a toast. Otherwise the number is displayed, and the
		// number, token and country code (kept in code) are stored on the activity.
		if(errorStr != null) {
			// Display error
			Toast.makeText(activity, errorStr, Toast.LENGTH_LONG).show();
		} else {
			activity.phoneView.setText(phoneNum);
			activity.phoneNum = phoneNum;
			activity.code = countryCode;
			activity.token = token;
		}
	}
}
