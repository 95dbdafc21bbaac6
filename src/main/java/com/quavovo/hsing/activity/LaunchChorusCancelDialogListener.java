/*
 * Negative action for a LaunchChorusActivity confirm dialog. It only cancels the dialog it is
 * handed and leaves the activity unchanged.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LaunchChorusCancelDialogListener implements DialogHelper.DialogClickListener {
    final LaunchChorusActivity activity;

    LaunchChorusCancelDialogListener(LaunchChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
