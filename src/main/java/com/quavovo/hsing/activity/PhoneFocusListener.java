/*
 * Tracks focus of the phone field. It stores the focus state in showPhoneClear and shows the phone
 * clear button only while the field is focused and holds text.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class PhoneFocusListener implements View.OnFocusChangeListener {

    final AccountLoginActivity activity;

    PhoneFocusListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.showPhoneClear = hasFocus;
        if (hasFocus && activity.phoneEdit.getText().toString().length() > 0) {
            activity.deletePhoneButton.setVisibility(View.VISIBLE);
        } else {
            activity.deletePhoneButton.setVisibility(View.GONE);
        }
    }
}
