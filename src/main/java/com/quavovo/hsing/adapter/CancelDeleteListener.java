/*
 * Handles the negative button of the room delete dialog by cancelling the dialog without deleting
 * anything. The adapter reference is held but not read.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDeleteListener implements DialogHelper.DialogClickListener {
    final KRoomHotAdapter adapter;

    CancelDeleteListener(KRoomHotAdapter kRoomHotAdapter) {
        this.adapter = kRoomHotAdapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
