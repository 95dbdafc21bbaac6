package com.quavovo.hsing.adapter;

import com.quavovo.hsing.callback.DialogCallback;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * Cancel button of the delete dialog. It closes the dialog without touching the list or
 * pendingRemoveId.
 */
class DismissDialogListener implements DialogCallback.DialogClickListener {
    final KRoomOrderAdapter adapter;

    DismissDialogListener(KRoomOrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDialogClick(ConfirmDialog2 dialog, int which) {
        dialog.dismiss();
    }
}
