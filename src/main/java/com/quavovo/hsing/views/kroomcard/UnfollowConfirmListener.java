/*
 * Handles the confirm button of the unfollow dialog: it closes the dialog, then asks FriendManager
 * to unfollow the uid captured when the dialog was built, with the result reaching the popup's
 * onEvent as 9204.
 */
package com.quavovo.hsing.views.kroomcard;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.ToastUtils;

class UnfollowConfirmListener implements DialogHelper.DialogClickListener {

    final KRoomCardPopup popup;
    final int            uid;

    UnfollowConfirmListener(KRoomCardPopup popup, int uid) {
        this.popup = popup;
        this.uid = uid;
    }


    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        // Offline, only a toast is shown and the follow state stays as it was.
        if (NetworkUtils.isNetworkConnected()) {
            FriendManager.getInstance().unfocus(uid, 9204);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }
}
