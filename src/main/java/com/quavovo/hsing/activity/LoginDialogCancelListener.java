/*
 * Dialog button handler that only cancels the confirm dialog. It ignores the id and leaves the
 * login activity's state unchanged.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LoginDialogCancelListener implements DialogHelper.DialogClickListener {

    final AccountLoginActivity activity;

    LoginDialogCancelListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int id) {
        dialog.cancel();
    }
}
