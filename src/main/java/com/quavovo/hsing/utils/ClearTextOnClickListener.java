/*
 * Empties its EditText on click; addSearchBarNoMargin sets it on the delete button, and the
 * emptied text makes the watcher hide that button.
 */
package com.quavovo.hsing.utils;

import android.view.View;
import android.widget.EditText;

final class ClearTextOnClickListener implements View.OnClickListener {
    final EditText editText;

    ClearTextOnClickListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
