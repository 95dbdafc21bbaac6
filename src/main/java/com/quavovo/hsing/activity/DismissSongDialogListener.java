/*
 * Cancels the ConfirmDialog2 it is attached to in SongActivity, for any button index, and changes
 * no other state.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * Dismiss dialog listener.
 */
class DismissSongDialogListener implements DialogHelper.DialogClickListener {
    final SongActivity activity;

    DismissSongDialogListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        d.cancel();
    }
}
