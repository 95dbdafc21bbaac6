/*
 * Handles the positive button of the room delete dialog. It passes the room stored by the last
 * long press to the adapter's delete listener, then cancels the dialog.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteConfirmListener implements DialogHelper.DialogClickListener {
    final KRoomHotAdapter adapter;

    DeleteConfirmListener(KRoomHotAdapter kRoomHotAdapter) {
        this.adapter = kRoomHotAdapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // onDeleteListener must have been set on the adapter before this button is pressed.
        this.adapter.onDeleteListener.onRoomDelete(this.adapter.pendingRoom);
        dialog.cancel();
    }
}
