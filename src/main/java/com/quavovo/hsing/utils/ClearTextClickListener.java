/*
 * Empties its EditText on click; addSearchBar sets it on the delete button, and the emptied text
 * makes the watcher hide that button.
 */
package com.quavovo.hsing.utils;

import android.view.View;
import android.widget.EditText;

final class ClearTextClickListener implements View.OnClickListener {
    final EditText editText;

    ClearTextClickListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
