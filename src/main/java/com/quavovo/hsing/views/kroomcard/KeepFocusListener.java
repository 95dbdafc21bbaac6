/*
 * Handles the keep-following button of the unfollow confirmation by only cancelling the dialog,
 * leaving the follow state unchanged.
 */
package com.quavovo.hsing.views.kroomcard;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class KeepFocusListener implements DialogHelper.DialogClickListener {

    final KRoomCardPopup popup;
    KeepFocusListener(KRoomCardPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
