/*
 * Clears the password field on click and moves input focus to it, first taking focus away from the
 * phone field if that field holds it.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class AccountLoginClearListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    AccountLoginClearListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.passwordEdit.setText("");
        if (this.activity.phoneEdit.isFocused()) {
            this.activity.phoneEdit.clearFocus();
        }

        this.activity.passwordEdit.requestFocus();
    }
}
