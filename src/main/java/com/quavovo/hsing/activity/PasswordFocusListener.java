/*
 * Tracks focus of the password field. It stores the focus state in showPasswordClear, which the
 * password watcher reads, and shows the clear button only while the field is focused and holds
 * text.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {

    final AccountLoginActivity activity;

    PasswordFocusListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.showPasswordClear = hasFocus;
        if (hasFocus && activity.passwordEdit.getText().toString().length() > 0) {
            activity.deletePasswordButton.setVisibility(View.VISIBLE);
        } else {
            activity.deletePasswordButton.setVisibility(View.GONE);
        }
    }
}
