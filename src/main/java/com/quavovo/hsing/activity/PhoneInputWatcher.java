package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps the bind button and the code clear button in step with the trimmed length of the code
 * field.
 */
class PhoneInputWatcher implements TextWatcher {
	final BindPhoneActivity activity;
	PhoneInputWatcher(BindPhoneActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		activity.codeLength = s.toString().trim().length();
		// Bind is enabled only when the phone, password and code fields are all non-empty.
		if(activity.phoneLength > 0 && activity.passwordLength > 0 && activity.codeLength > 0) {
			activity.loginButton.setEnabled(true);
		} else {
			activity.loginButton.setEnabled(false);
		}
		// A non-empty field shows the clear button only while it has focus. An empty field
		// always hides it.
		if(activity.codeLength > 0){
			if(activity.codeFocused) {
				activity.deleteCodeButton.setVisibility(View.VISIBLE);
			}
		}else{
			activity.deleteCodeButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
