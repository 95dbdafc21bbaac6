/*
 * On confirmation, adds the user shown in UserSpaceActivity, by its uid, to the block list through
 * FriendManager; the dialog passed in is not cancelled here.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.ConfirmDialog2;

class UserSpaceBlockConfirmListener implements DialogHelper.DialogClickListener {
    final UserSpaceActivity activity;

    UserSpaceBlockConfirmListener(UserSpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        FriendManager.getInstance().addBlackList(activity.uid);
    }
}
