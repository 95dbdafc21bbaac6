/*
 * Dialog button handler for the online-record screen; its only action is to cancel the dialog
 * passed to onClick.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class OnlineRecordCancelListener implements DialogHelper.DialogClickListener {
    final OnlineRecordActivity activity;

    OnlineRecordCancelListener(OnlineRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
