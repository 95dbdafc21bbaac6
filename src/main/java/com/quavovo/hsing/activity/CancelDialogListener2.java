/*
 * Dialog button handler for the select-friend screen; its only action is to cancel the dialog
 * passed to onClick.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener2 implements DialogHelper.DialogClickListener {
    final SelectFocusFriendActivity activity;

    CancelDialogListener2(SelectFocusFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
