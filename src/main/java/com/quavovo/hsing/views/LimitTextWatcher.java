package com.quavovo.hsing.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavovo.hsing.utils.TextFormatUtils;

/**
 * Keeps an EditText's text within maxLength: characters typed past the limit are cut from the
 * end. With countBytes the length is the GBK byte count, so a CJK character counts as two.
 * Subclasses react to changes in onTextChanged.
 */
public class LimitTextWatcher implements TextWatcher {

	protected final EditText editText;
	private final int maxLength;
	private final boolean countBytes;

	public LimitTextWatcher(EditText editText, int maxLength, boolean countBytes) {
		this.editText = editText;
		this.maxLength = maxLength;
		this.countBytes = countBytes;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int end = s.length();
		while (end > 0 && length(s.subSequence(0, end).toString()) > maxLength) {
			end--;
		}
		if (end < s.length()) {
			// The delete calls the watchers again, with text that is within the limit.
			s.delete(end, s.length());
			editText.setSelection(s.length());
		}
	}

	private int length(String text) {
		return countBytes ? TextFormatUtils.getGbkByteLength(text) : text.length();
	}
}
