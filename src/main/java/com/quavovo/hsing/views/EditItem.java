/*
 * Container for an inflated input field. Once inflation has finished it finds the field by id and
 * attaches an EditItemWatcher built with this item. The field's text is read and written through
 * getText and setText.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.km.kmusic.R;

/**
 * Holds the input field (child edit_item_input) of a chat bar and hands its text changes to one
 * TextChangeListener.
 */
public class EditItem extends FrameLayout {

	public static interface TextChangeListener {
		public void beforeTextChanged(CharSequence s, int start, int count, int after);
		public void onTextChanged(CharSequence s, int start, int before, int count);
		public void afterTextChanged(Editable s);
	}

	/**
	 * Package-visible, not private, and null until setTextChangeListener is called.
	 */
	TextChangeListener textChangeListener;
	private EditText editText;

	public EditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// editText stays null until inflation finishes, so getEditText, getText and setText must
		// not be used before then.
		editText = (EditText) findViewById(R.id.edit_item_input);
		editText.addTextChangedListener(new EditItemWatcher(this));
	}

	public EditText getEditText() {
		return editText;
	}

	public void setTextChangeListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}
}
