/*
 * Length-limited text watcher for the edit screen that, on every change, also flags the content as
 * changed and refreshes the limit display.
 */
package com.quavovo.hsing.activity;

import android.widget.EditText;

import com.quavovo.hsing.views.LimitTextWatcher;

class EditTextChangeWatcher extends LimitTextWatcher {
	final EditActivity activity;
	EditTextChangeWatcher(EditActivity activity, EditText editText, int maxLength,
			boolean countChineseAsTwo) {
		super(editText, maxLength, countChineseAsTwo);
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Set on any change, even one that restores the original text.
		activity.contentChanged = true;
		activity.updateLimit(s.toString());

	}
}
