/*
 * On click, sets loginFlag to 1 and launches AccountKit, where the find-password path uses flag 2.
 */
package com.quavovo.hsing.activity;

import android.view.View;

import com.quavovo.hsing.utils.AccountKitLauncher;

class RegisterClickListener implements View.OnClickListener {

    final AccountLoginActivity activity;

    RegisterClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginFlag = 1;
        AccountKitLauncher.launch(activity);
    }
}
