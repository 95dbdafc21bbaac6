/*
 * Dialog button handler for the fans session screen that cancels the confirm dialog and changes
 * nothing else.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class FansDismissListener implements DialogHelper.DialogClickListener {
    final SessionFansActivity activity;

    FansDismissListener(SessionFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int position) {
        dialog.cancel();
    }
}
