/*
 * On click, sets the login activity's loginFlag to 2 and launches AccountKit, the same steps the
 * login dialog's confirm action takes.
 */
package com.quavovo.hsing.activity;

import android.view.View;

import com.quavovo.hsing.utils.AccountKitLauncher;

class FindPasswordClickListener implements View.OnClickListener {

    final AccountLoginActivity activity;

    FindPasswordClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginFlag = 2;
        AccountKitLauncher.launch(activity);
    }
}
