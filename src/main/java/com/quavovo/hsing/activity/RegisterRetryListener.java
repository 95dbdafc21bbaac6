/*
 * Dialog handler that restarts phone verification by calling AccountKitLauncher.launch again from
 * the registration activity.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.views.ConfirmDialog2;

class RegisterRetryListener implements DialogHelper.DialogClickListener {
    final RegisterActivity2 activity;

    RegisterRetryListener(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        AccountKitLauncher.launch(this.activity);
    }
}
