/*
 * Receives the phone verification outcome for the phone binding screen and copies it into the
 * activity.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher.AccountKitResultListener;

class BindPhoneResultCallback implements AccountKitResultListener {
	final BindPhoneActivity2 activity;
	BindPhoneResultCallback(BindPhoneActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String token, String errorStr, String phoneNum, String countryCode) {
		// A non-null error is only shown as a toast. Otherwise the number is displayed, and the
		// number, country code and token are stored on the activity.
		if(errorStr != null) {
			// Display error
			Toast.makeText(activity, errorStr, Toast.LENGTH_LONG).show();
		} else {
			activity.phoneView.setText(phoneNum);
			activity.phoneNum = phoneNum;
			activity.countryCode = countryCode;
			activity.token = token;
		}
	}
}
