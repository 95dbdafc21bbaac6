/*
 * Dialog button handler that closes the delete-order confirmation dialog when its cancel button is
 * pressed, leaving the queue unchanged.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DismissDialogListener implements DialogHelper.DialogClickListener {
    final KRoomOrderAdapter adapter;

    DismissDialogListener(KRoomOrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.dismiss();
    }
}
