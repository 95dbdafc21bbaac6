/*
 * Confirm-button handler for EditKRoomFragment's room password dialog; it only cancels the dialog,
 * because the password was already chosen before the dialog opened.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DismissDialogListener implements DialogHelper.DialogClickListener {
    final EditKRoomFragment fragment;

    DismissDialogListener(EditKRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
