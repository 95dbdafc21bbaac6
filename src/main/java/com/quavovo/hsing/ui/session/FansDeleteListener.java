/*
 * Dialog button handler tied to one list position of the fans session screen. On click it passes
 * the message at that position to the activity's messageManager through postMessageSaved, then
 * cancels the dialog.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class FansDeleteListener implements DialogHelper.DialogClickListener {
    final SessionFansActivity activity;
    final int                  position;

    FansDeleteListener(SessionFansActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        activity.messageManager.postMessageSaved(activity.messages.get(position));
        dialog.cancel();
    }
    
}
