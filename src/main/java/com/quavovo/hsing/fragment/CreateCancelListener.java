/*
 * Negative button of the pay-to-create dialog in CreateKRoomFragment; pressing it only cancels the
 * dialog, with no further action.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CreateCancelListener implements DialogHelper.DialogClickListener {
    final CreateKRoomFragment fragment;

    CreateCancelListener(CreateKRoomFragment createKRoomFragment) {
        fragment = createKRoomFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int value) {
        dialog.cancel();
    }
}
