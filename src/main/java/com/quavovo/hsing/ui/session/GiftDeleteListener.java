/*
 * Dialog button handler tied to one list position of the gift session screen. On click it passes
 * the message at that position to the activity's sessionManager through postMessageAnswered, then
 * cancels the dialog.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class GiftDeleteListener implements DialogHelper.DialogClickListener {
    final SessionGiftActivity activity;
    final int             position;

    GiftDeleteListener(SessionGiftActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        activity.sessionManager.postMessageAnswered(activity.messages.get(position));
        dialog.cancel();
    }
}
