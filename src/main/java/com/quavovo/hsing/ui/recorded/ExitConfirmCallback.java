/*
 * Confirm handler for leaving the recording screen: it stops any active recording, then dismisses
 * the dialog and finishes the activity.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class ExitConfirmCallback implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    ExitConfirmCallback(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        if (activity.player != null) {
            activity.player.stopRecording(true);
            // Clearing the reference makes PlaybackProgressUpdater2, which checks player for null,
            // stop updating.
            activity.player = null;
        }
        dialog.dismiss();
        activity.finish();
    }
}
