/*
 * Registration dialog button handler whose single action is cancelling the dialog it receives.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class RegisterAbortDialogListener implements DialogHelper.DialogClickListener {
    final RegisterActivity2 activity;

    RegisterAbortDialogListener(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
