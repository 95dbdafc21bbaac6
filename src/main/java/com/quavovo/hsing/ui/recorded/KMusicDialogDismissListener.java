/*
 * Dialog click handler that cancels the clicked ConfirmDialog2 and nothing else; the
 * KMusicActivity reference it keeps is not used by onClick.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class KMusicDialogDismissListener implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    KMusicDialogDismissListener(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
