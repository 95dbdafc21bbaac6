/*
 * Runs the start-up steps for StartActivity in a fixed order: initSdks, the subscription to event
 * 5001, the EventCenter listener and the update check, with waitAndLogin last, after every
 * registration is in place.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.AppUpdateManager;

class StartInitRunnable implements Runnable {
    final StartActivity activity;

    StartInitRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initSdks();

        EventDispatcher.getInstance().subscribe(activity, 5001);

        EventCenter.getInstance().addListener(activity);

        AppUpdateManager.getInstance().checkUpdate();
        com.d.a.a_2.a(true);
        activity.waitAndLogin();
    }
}
