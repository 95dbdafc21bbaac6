/*
 * UI-thread follow-up of KRoomSettingLoadRunnable. It always dismisses the loading dialog and
 * shows the settings fragment only while the activity is not finishing.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.views.LoadingDialog2;

class KRoomSettingUpdateRunnable implements Runnable {
    final KRoomSettingLoadRunnable task;

    KRoomSettingUpdateRunnable(KRoomSettingLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        LoadingDialog2.dismiss();
        if (!this.task.activity.isFinishing()) {
            this.task.activity.showSettingFragment();
        }

    }
}
