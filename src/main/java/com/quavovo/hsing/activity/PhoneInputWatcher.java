package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps the send button and the phone clear button in step with the trimmed length of the phone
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
		activity.inputLength = s.toString().trim().length();
		// Send is enabled only when phoneLength, codeLength and this field's length are all above
		// zero.
		if(activity.phoneLength > 0 && activity.codeLength > 0 && activity.inputLength > 0) {
			activity.sendButton.setEnabled(true);
		} else {
			activity.sendButton.setEnabled(false);
		}
		// A non-empty field shows the clear button only while showClear is set. An empty field
		// always hides it.
		if(activity.inputLength > 0){
			if(activity.showClear) {
				activity.phoneClearButton.setVisibility(View.VISIBLE);
			}
		}else{
			activity.phoneClearButton.setVisibility(View.GONE);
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
