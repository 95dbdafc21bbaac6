/*
 * Quit button of the update dialog. A forced update resets the session. Otherwise, only when
 * requesting shows the info was fresh, latestVersionCode is saved as the ignored version that
 * later automatic checks compare against.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class UpdateQuitListener implements DialogHelper.DialogClickListener {

    final AppUpdateManager updater;

    UpdateQuitListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int id) {
        dialog.dismiss();
        updater.state = -1;
        if (updater.forcible) {
            SessionUtil.resetSession();
        } else if (updater.requesting) {
            SharedPrefUtil.getInstance().setIgnoreUpdateVersion(updater.latestVersionCode);
        }
    }
}
