/*
 * Dialog click handler that dismisses the PlaybackActivity's vipDialog field instead of the dialog
 * argument, so that field must be set before any click.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class PlaybackDismissListener implements DialogHelper.DialogClickListener {

    final PlaybackActivity activity;

    PlaybackDismissListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        activity.vipDialog.dismiss();
    }
}
