/*
 * Dialog click handler that cancels the clicked ConfirmDialog2 and then finishes the owning
 * PlaybackActivity, so confirming closes the dialog and leaves playback.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class PlaybackExitDialogListener implements DialogHelper.DialogClickListener {

    final PlaybackActivity activity;

    PlaybackExitDialogListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
