/*
 * Sends the user from registration to account login, passing along the phone number and country
 * code that RegisterCodeCallback stored.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.ConfirmDialog2;

class RegisterLoginRedirectListener implements DialogHelper.DialogClickListener {
    final RegisterActivity2 activity;

    RegisterLoginRedirectListener(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        Intent intent = new Intent(this.activity, AccountLoginActivity.class);
        intent.putExtra("phone_num", this.activity.phoneNum);
        // countryCode is parsed to an int here. It must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        intent.putExtra("phone_code", Integer.parseInt(this.activity.countryCode));
        ActivityNavigator.startActivitySafely(this.activity, intent);
        this.activity.finish();
    }
}
