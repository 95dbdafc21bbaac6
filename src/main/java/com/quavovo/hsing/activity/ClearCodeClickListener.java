/*
 * Empties the verification code field and moves focus onto it from whichever other field held it.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class ClearCodeClickListener implements View.OnClickListener {
	final BindPhoneActivity activity;
	ClearCodeClickListener(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.codeEdit.setText("");
		// Focus is taken off the phone and password fields first, so the request on the code field
		// gets it.
		if(activity.phoneEdit.isFocused()){
			activity.phoneEdit.clearFocus();
		}
		if(activity.passwordEdit.isFocused()){
			activity.passwordEdit.clearFocus();
		}
		activity.codeEdit.requestFocus();
	}
}
