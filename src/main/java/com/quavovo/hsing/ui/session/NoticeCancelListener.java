/*
 * Dialog button handler for the notice session screen that cancels the confirm dialog and changes
 * nothing else.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class NoticeCancelListener implements DialogHelper.DialogClickListener {
    final SessionNoticeActivity activity;

    NoticeCancelListener(SessionNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 adialog, int apos) {
        adialog.cancel();
    }
}
