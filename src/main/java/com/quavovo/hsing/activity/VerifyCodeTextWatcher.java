/*
 * Tracks the verification-code input in VerifyActvity. It stores the trimmed length in status and
 * shows the clear button when text exists and the field is focused. It enables the login button
 * from 4 characters.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class VerifyCodeTextWatcher implements TextWatcher {
    final VerifyActvity activity;

    VerifyCodeTextWatcher(VerifyActvity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.status = s.toString().trim().length();
        if (activity.status > 0) {
            if (activity.codeFocused)
                activity.deleteCodeButton.setVisibility(View.VISIBLE);
        } else {
            activity.deleteCodeButton.setVisibility(View.GONE);
        }
        // The trimmed length is what counts: "  123 " is 3, so the button stays disabled.
        if (activity.status >= 4) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
    }
}
