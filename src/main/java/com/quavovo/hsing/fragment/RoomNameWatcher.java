/*
 * Text watcher for EditKRoomFragment's room name. On top of the LimitTextWatcher built from its
 * constructor arguments, it enables the confirm button only when the trimmed name is non-empty and
 * the cover file exists.
 */
package com.quavovo.hsing.fragment;

import android.text.TextUtils;
import android.widget.EditText;

import com.quavovo.hsing.views.LimitTextWatcher;

class RoomNameWatcher extends LimitTextWatcher {
    final EditKRoomFragment fragment;

    RoomNameWatcher(EditKRoomFragment fragment, EditText nameEdit, int i, boolean b) {
        super(nameEdit, i, b);
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field's text is read instead of s, and whitespace-only names count as empty; for
        // example, "  " trims to "" and disables the button.
        if (TextUtils.isEmpty(fragment.nameEdit.getText().toString().trim())) {
            fragment.confirmButton.setEnabled(false);
        } else {
            if (fragment.coverFile != null && fragment.coverFile.exists()) {
                fragment.confirmButton.setEnabled(true);
            } else {
                fragment.confirmButton.setEnabled(false);
            }
        }
    }
}
