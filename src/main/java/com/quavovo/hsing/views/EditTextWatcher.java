/*
 * TextWatcher that holds a GTEditText reference but leaves all three callbacks empty, so
 * registering it watches edits without changing anything.
 */
package com.quavovo.hsing.views;

import android.text.Editable;
import android.text.TextWatcher;

class EditTextWatcher implements TextWatcher {
	final GTEditText editText;
	
	EditTextWatcher(GTEditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
