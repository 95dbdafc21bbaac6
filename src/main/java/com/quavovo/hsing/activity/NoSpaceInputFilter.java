/*
 * Input filter that removes a typed single space.
 */
package com.quavovo.hsing.activity;

import android.text.InputFilter;
import android.text.Spanned;

class NoSpaceInputFilter implements InputFilter{
	final EditActivity activity;
	NoSpaceInputFilter(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning null accepts input as it is. Only a source equal to a single-space string is
		// replaced by nothing, so longer text containing spaces passes.
		if(source.equals(" ")) {
			return "";
		}
		return null;
	}
}
