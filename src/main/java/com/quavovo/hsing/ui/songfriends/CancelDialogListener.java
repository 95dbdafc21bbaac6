/*
 * Confirm-dialog click callback for the friends-song screen: whichever button index arrives, it
 * cancels the dialog and starts no other action.
 */
package com.quavovo.hsing.ui.songfriends;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener implements DialogHelper.DialogClickListener {
    final FriendsSongActivity activity;

    CancelDialogListener(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int button) {
        dialog.cancel();
    }
}
