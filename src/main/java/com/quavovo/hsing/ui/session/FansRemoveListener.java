/*
 * Dialog button handler for the fans session screen. On click it cancels the dialog first, then
 * asks the shared FriendManager to unfocus the captured message item's mUid, passing the code
 * 3304.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.ConfirmDialog2;

class FansRemoveListener implements DialogHelper.DialogClickListener {
    final SessionFansActivity activity;
    final MessageItem          item;

    FansRemoveListener(SessionFansActivity activity, MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int position) {
        dialog.cancel();
        FriendManager.getInstance().unfocus(item.mUid, 3304);
    }    
}
