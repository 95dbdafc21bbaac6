/*
 * Negative-button handler for the adapter's purchase confirm dialog; it only cancels the dialog
 * and leaves the adapter as it is.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogCallback implements DialogHelper.DialogClickListener {

    final RecordedSongAdapter3 adapter;

    CancelDialogCallback(RecordedSongAdapter3 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
