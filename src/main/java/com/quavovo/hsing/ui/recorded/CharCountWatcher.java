/*
 * Text watcher for the upload description field. On each change it writes the length reported by
 * TextFormatUtils.getGbkByteLength into the activity's lengthLimitText, in the form "n/280".
 */
package com.quavovo.hsing.ui.recorded;

import android.widget.EditText;

import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.views.LimitTextWatcher;

class CharCountWatcher extends LimitTextWatcher {
	final UploadFileActivity activity;

	CharCountWatcher(UploadFileActivity activity, EditText editText, int maxLength, boolean showCount) {
		super(editText, maxLength, showCount);
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is trimmed first, so leading and trailing spaces are not counted.
		int len = TextFormatUtils.getGbkByteLength(s.toString().trim());
		activity.lengthLimitText.setText(len + "/280");
	}
}
