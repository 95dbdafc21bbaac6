/*
 * Cancels the dialog first and then calls the activity's saveLyrics, so picking this button saves
 * the marked lyrics.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LyricMarkDiscardListener implements DialogHelper.DialogClickListener {
    final LyricMarkActivity activity;

    LyricMarkDiscardListener(LyricMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        this.activity.saveLyrics();
    }
}
