/*
 * On confirmation, cancels the activity's cancelFocusDialog rather than the dialog passed in, then
 * asks FriendManager to unfocus the shown uid with 3203.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.ConfirmDialog2;

class UserSpaceConfirmListener implements DialogHelper.DialogClickListener {
    final UserSpaceActivity activity;

    UserSpaceConfirmListener(UserSpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        activity.cancelFocusDialog.cancel();
        FriendManager.getInstance().unfocus(activity.uid,
                3203);
    }
}
