/*
 * Starts AccountLoginActivity through ActivityNavigator and then finishes StartActivity, so Back
 * from the login screen does not return to the start screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.utils.ActivityNavigator;

class GoToLoginRunnable implements Runnable {
    final StartActivity activity;

    GoToLoginRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, AccountLoginActivity.class);
        ActivityNavigator.startActivitySafely(activity, intent);
        activity.finish();
    }
}
