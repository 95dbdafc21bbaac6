/*
 * Handles the negative button of the recording delete dialog by cancelling the dialog it is given,
 * leaving the recording untouched.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener implements DialogHelper.DialogClickListener {
    final LocalRecordAdapter adapter;

    CancelDialogListener(LocalRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
