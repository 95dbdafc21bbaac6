/*
 * Watches the password field. It keeps the activity's passwordLength current, enables login only
 * when both phone and password lengths are positive, toggles the password clear button and sets
 * prefilled after each change. Length limiting is left to LimitTextWatcher, whose afterTextChanged
 * still runs first.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.quavovo.hsing.views.LimitTextWatcher;

class PasswordTextWatcher2 extends LimitTextWatcher {

    final AccountLoginActivity activity;

    PasswordTextWatcher2(AccountLoginActivity activity, EditText editText, int maxLength, boolean allowEmpty) {
        super(editText, maxLength, allowEmpty);
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String text = s.toString().trim();
        // The trimmed length is stored, so a password of only spaces counts as empty and keeps
        // login disabled.
        activity.passwordLength = text.length();
        if (activity.phoneLength > 0 && activity.passwordLength > 0) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
        if (activity.passwordLength > 0) {
            // The button appears only if the focus listener has recorded focus; otherwise its
            // visibility is left as it was.
            if (activity.showPasswordClear) {
                activity.deletePasswordButton.setVisibility(View.VISIBLE);
            }
        } else {
            activity.deletePasswordButton.setVisibility(View.GONE);
        }
        activity.prefilled = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        activity.prefilled = true;
    }
}
