/*
 * Records the trimmed phone length on BindPhoneActivity after each edit and updates the login,
 * clear and send-code buttons from it.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneNumberTextWatcher implements TextWatcher {
    final BindPhoneActivity activity;

    PhoneNumberTextWatcher(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.phoneLength = s.toString().trim().length();
        if (activity.phoneLength > 0 && activity.passwordLength > 0 && activity.codeLength >0) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
        if (activity.phoneLength > 0) {
            // The clear button is shown only when the field also has focus.
            if (activity.phoneFocused) {
                activity.deletePhoneButton.setVisibility(View.VISIBLE);
            }
            // When the field has text, send-code is enabled only while countdownFinished is false;
            // SendCodeResponseHandler resets that flag to false after a failed send. Empty text
            // always disables send-code.
            activity.sendCodeButton.setEnabled(!activity.countdownFinished);
        } else {
            activity.deletePhoneButton.setVisibility(View.GONE);
            activity.sendCodeButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
