package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogListeners;
import com.quavovo.hsing.views.ConfirmDialog2;

class LaunchChorusCancelDialogListener implements DialogListeners.DialogClickListener {
    final LaunchChorusActivity activity;

    LaunchChorusCancelDialogListener(LaunchChorusActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the confirmation without deleting.
     */
    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
