/*
 * On click, empties the phone field of the login screen and moves focus to it, first taking focus
 * away from the password field if it holds it.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {

    final AccountLoginActivity activity;

    ClearInputClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneEdit.setText("");
        if (activity.passwordEdit.isFocused()) {
            activity.passwordEdit.clearFocus();
        }
        activity.phoneEdit.requestFocus();
    }
}
