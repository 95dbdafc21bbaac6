/*
 * Handles a tap on the account login button by building the activity's shared login helper once
 * and then starting a login on it each time.
 */
package com.quavovo.hsing.activity;

import android.view.View;

import com.quavovo.hsing.utils.FacebookLoginHelper;

class AccountLoginClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    AccountLoginClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The helper is stored on the activity, so token tracking starts and the result callback
        // is set only on the first tap; later taps reuse the same helper.
        if (this.activity.tracker == null) {
            this.activity.tracker = new FacebookLoginHelper();
            this.activity.tracker.getTokenTracker().startTracking();
            this.activity.tracker.setCallback(new FacebookLoginResultCallback(this));
        }
        this.activity.tracker.login(this.activity);
    }
}
