package com.quavovo.hsing.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.km.kmusic.R;

/**
 * The new-password field of the register and reset screens, which share their ids: the finish
 * button is enabled only with some text, and the hint over the field shows only while it is
 * empty.
 */
class PasswordTextWatcher implements TextWatcher {
    final View finishButton;
    final View hintView;

    PasswordTextWatcher(Activity activity) {
        finishButton = activity.findViewById(R.id.activity_register2_finish);
        hintView = activity.findViewById(R.id.activity_register2_et_hint);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean empty = s.toString().trim().length() == 0;
        finishButton.setEnabled(!empty);
        hintView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
