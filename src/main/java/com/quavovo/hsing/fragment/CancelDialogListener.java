/*
 * Negative-button handler for the downloaded-songs delete dialog; it only cancels the dialog and
 * leaves the songs, their files and the fragment as they were.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener implements DialogHelper.DialogClickListener {
    final DownloadedSongsFragment fragment;

    CancelDialogListener(DownloadedSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int index) {
        dialog.cancel();
    }
}
