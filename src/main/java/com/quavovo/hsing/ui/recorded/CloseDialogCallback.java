/*
 * Dialog button handler that dismisses the dialog and then finishes the hosting KMusicActivity,
 * without stopping the player as ExitConfirmCallback does.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

/** 关闭对话框的回调 */
class CloseDialogCallback implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    CloseDialogCallback(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
