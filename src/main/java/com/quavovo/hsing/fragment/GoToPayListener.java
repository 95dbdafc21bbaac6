/*
 * Positive button of the not-enough-coins dialog in CreateKRoomFragment. It closes the dialog,
 * opens the wallet screen through ActivityNavigator with the fragment's activity, and then
 * dismisses the shared LoadingDialog2.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class GoToPayListener implements DialogHelper.DialogClickListener {
    final CreateKRoomFragment fragment;

    GoToPayListener(CreateKRoomFragment createKRoomFragment) {
        fragment = createKRoomFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int value) {
        dialog.cancel();
        ActivityNavigator.openWallet((Context) fragment.getActivity());
        LoadingDialog2.dismiss();
    }
}
