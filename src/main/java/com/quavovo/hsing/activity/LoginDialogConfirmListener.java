/*
 * Dialog button handler that cancels the dialog, then sets loginFlag to 2 and launches AccountKit,
 * as the find-password click does.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.views.ConfirmDialog2;

class LoginDialogConfirmListener implements DialogHelper.DialogClickListener {

    final AccountLoginActivity activity;

    LoginDialogConfirmListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int id) {
        dialog.cancel();
        // The flag is set before launching so the activity holds it when the AccountKit flow
        // starts.
        activity.loginFlag = 2;
        AccountKitLauncher.launch(activity);
    }
}
