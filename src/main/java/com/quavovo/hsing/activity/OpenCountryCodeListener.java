/*
 * Opens the country code picker from the login screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.mvp.CountryCodeAct;

class OpenCountryCodeListener implements View.OnClickListener {
	final AccountLoginActivity activity;
	OpenCountryCodeListener(AccountLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CountryCodeAct.class);
		// Request code 1 identifies the picker's result when it returns to the activity.
		activity.startActivityForResult(intent, 1);
	}
}
