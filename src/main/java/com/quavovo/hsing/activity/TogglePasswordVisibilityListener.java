/*
 * Switches the password field between masked and visible text, then focuses it with the cursor at
 * the end.
 */
package com.quavovo.hsing.activity;

import android.text.InputType;
import android.view.View;

class TogglePasswordVisibilityListener implements View.OnClickListener {
	final BindPhoneActivity activity;
	TogglePasswordVisibilityListener(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.passwordVisible) {
			activity.toggleIcon.setActivated(false);
			// Masked mode needs the text class plus the password variation. Visible mode sets the
			// visible-password variation alone.
			activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			activity.passwordVisible = false;
		} else {
			activity.toggleIcon.setActivated(true);
			activity.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			activity.passwordVisible = true;
		}

		// The other fields lose focus so the password field can take it.
		if(activity.phoneEdit.isFocused()) {
			activity.phoneEdit.clearFocus();
		}
		if(activity.codeEdit.isFocused()) {
			activity.codeEdit.clearFocus();
		}
		activity.passwordEdit.requestFocus();
		// The cursor goes after the last character, for example to 8 for an 8-character password.
		int p = activity.passwordEdit.getText().toString().length();
		activity.passwordEdit.setSelection(p);
	}
}
