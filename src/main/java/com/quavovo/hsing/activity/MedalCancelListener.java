/*
 * Closes MedalActivity's detailDialog on click. It cancels the activity's stored dialog rather
 * than the dialog argument it is given.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class MedalCancelListener implements DialogHelper.DialogClickListener {
    final MedalActivity activity;

    MedalCancelListener(MedalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        this.activity.detailDialog.cancel();
    }
}
