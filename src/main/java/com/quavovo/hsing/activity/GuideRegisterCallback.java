/*
 * After phone verification on the guide screen, opens registration with the verified number, token
 * and country code, then finishes the guide.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.hsing.utils.AccountKitLauncher.AccountKitResultListener;

class GuideRegisterCallback implements AccountKitResultListener {
	final GuideActivity activity;
	GuideRegisterCallback(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String token, String errorStr, String phoneNum, String countryCode) {
		// An error is only shown as a toast, and the guide stays open.
		if(errorStr != null) {
			// Display error
			Toast.makeText(activity, errorStr, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(activity, RegisterActivity2.class);
			intent.putExtra("phone_num", phoneNum);
			intent.putExtra("token", token);
			intent.putExtra("code", countryCode);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
