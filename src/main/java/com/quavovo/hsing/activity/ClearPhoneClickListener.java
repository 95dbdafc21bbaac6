/*
 * Empties the phone field and moves focus onto it from whichever other field held it.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class ClearPhoneClickListener implements View.OnClickListener {
	final BindPhoneActivity activity;
	ClearPhoneClickListener(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.phoneEdit.setText("");
		// Focus is taken off the password and code fields first, so the request on the phone field
		// gets it.
		if(activity.passwordEdit.isFocused()){
			activity.passwordEdit.clearFocus();
		}
		if(activity.codeEdit.isFocused()){
			activity.codeEdit.clearFocus();
		}
		activity.phoneEdit.requestFocus();
	}
}
