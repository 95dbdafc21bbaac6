/*
 * Handles the positive button of the pay-to-create dialog in CreateKRoomFragment. It closes the
 * dialog and then starts EditKRoomActivity from the owning fragment, using the fragment's activity
 * as the context.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;

import com.quavovo.hsing.activity.EditKRoomActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class ContinueCreateListener implements DialogHelper.DialogClickListener {
    final CreateKRoomFragment fragment;

    ContinueCreateListener(CreateKRoomFragment createKRoomFragment) {
        fragment = createKRoomFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int value) {
        dialog.cancel();
        // 创建全民ktv房间
        Intent intent = new Intent(fragment.getActivity(), EditKRoomActivity.class);
        fragment.startActivity(intent);
    }
}
