/*
 * Watches the phone field. It stores the trimmed phone length and enables the login button only
 * when both lengths are positive. It shows the clear button when the field has text and focus,
 * checking focus directly rather than through showPhoneClear.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher implements TextWatcher {

    final AccountLoginActivity activity;

    PhoneTextWatcher(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String text = s.toString().trim();
        activity.phoneLength = text.length();
        // For example, a phone of two spaces gives length 0, so login stays disabled whatever the
        // password.
        if (activity.phoneLength > 0 && activity.passwordLength > 0) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
        if (activity.phoneLength > 0) {
            if (activity.phoneEdit.isFocused()) {
                activity.deletePhoneButton.setVisibility(View.VISIBLE);
            }
        } else {
            activity.deletePhoneButton.setVisibility(View.GONE);
        }
        activity.prefilled = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.prefilled = true;
    }
}
