/*
 * Handles the cancel button of the not-enough-coins dialog in CreateKRoomFragment. It closes that
 * dialog and also dismisses the shared LoadingDialog2.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class CoinDialogCancelListener implements DialogHelper.DialogClickListener {
    final CreateKRoomFragment fragment;

    CoinDialogCancelListener(CreateKRoomFragment createKRoomFragment) {
        fragment = createKRoomFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int value) {
        dialog.cancel();
        LoadingDialog2.dismiss();
    }
}
