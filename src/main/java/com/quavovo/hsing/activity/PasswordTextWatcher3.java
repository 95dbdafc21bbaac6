/*
 * Records the trimmed password length on BindPhoneActivity after each edit and updates the
 * controls that depend on it.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher3 implements TextWatcher {
    final BindPhoneActivity activity;

    PasswordTextWatcher3(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.passwordLength = s.toString().trim().length();
        // Login is enabled only while the phone, password and code lengths are all above zero,
        // which is the same rule the phone watcher applies.
        if (activity.phoneLength > 0 && activity.passwordLength > 0 && activity.codeLength > 0) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
        // The clear button appears only while the field has both focus and text, and it hides
        // whenever the trimmed text is empty.
        if (activity.passwordLength > 0) {
            if (activity.passwordFocused) {
                activity.deletePasswordButton.setVisibility(View.VISIBLE);
            }
        } else {
            activity.deletePasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
