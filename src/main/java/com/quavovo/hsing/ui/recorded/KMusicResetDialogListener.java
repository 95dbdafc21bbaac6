/*
 * Dialog click handler that asks the owning KMusicActivity to reset its recording and then cancels
 * the dialog, so the reset runs before it closes.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class KMusicResetDialogListener implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    KMusicResetDialogListener(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        activity.resetRecording();
        dialog.cancel();
    }
}
