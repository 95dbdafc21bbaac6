/*
 * Shows the feedback length against 280 while the user types.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.hsing.utils.TextFormatUtils;

class FeedbackWordCountWatcher implements TextWatcher {
	final FeedbackIdeaActivity activity;
	FeedbackWordCountWatcher(FeedbackIdeaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The length comes from the trimmed text through getGbkByteLength, so leading and trailing
		// spaces do not count. It is kept on the activity as well as shown.
		String hintText = s.toString().trim();
		activity.textLength = TextFormatUtils.getGbkByteLength(hintText);	// 实际长度
		activity.limitTextView.setText(activity.textLength + "/280");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
