/*
 * Cancels the ConfirmDialog2 attached in UserSpaceActivity, for any button index, with no other
 * effect.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class UserSpaceCloseListener implements DialogHelper.DialogClickListener {
    final UserSpaceActivity activity;

    UserSpaceCloseListener(UserSpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        d.cancel();
    }
}
