/*
 * Negative button of the failed-download dialog: closes it and clears state so setVisible will not
 * bring it back; for a forced update the session is reset.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class NextUpdateListener implements DialogHelper.DialogClickListener {

    final AppUpdateManager updater;

    NextUpdateListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int id) {
        dialog.dismiss();
        updater.state = -1;
        if (updater.forcible) {
            SessionUtil.resetSession();
        }
    }
}
