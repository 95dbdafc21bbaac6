/*
 * Closes the ConfirmDialog2 it is attached to in SettingActivity by cancelling it, whichever
 * button index is passed.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * Dialog listener.
 */
class CancelDialogListener3 implements DialogHelper.DialogClickListener {
    final SettingActivity activity;

    CancelDialogListener3(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        d.cancel();
    }
}
