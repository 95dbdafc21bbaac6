/*
 * Retry button of the failed dialog: state goes to -1, showProgressDialog then sets it to 1 with
 * the last percent shown, and startDownload queues a new download.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class RetryUpdateListener implements DialogHelper.DialogClickListener {

    final AppUpdateManager updater;

    RetryUpdateListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int id) {
        dialog.dismiss();
        updater.state = -1;
        updater.showProgressDialog();
        updater.startDownload();
    }
}
