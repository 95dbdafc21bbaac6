/*
 * Dialog action for MainActivity that cancels the dialog it receives. The activity reference is
 * held but not used by the click.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class MainCancelDialogListener implements DialogHelper.DialogClickListener {
    final MainActivity activity;

    MainCancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
