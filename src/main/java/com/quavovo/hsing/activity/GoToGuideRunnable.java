/*
 * Starts GuideActivity through ActivityNavigator and then finishes StartActivity, so Back from the
 * guide does not return to the start screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.utils.ActivityNavigator;

class GoToGuideRunnable implements Runnable {
    final StartActivity activity;

    GoToGuideRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, GuideActivity.class);
        ActivityNavigator.startActivitySafely(activity, intent);
        activity.finish();
    }
}
