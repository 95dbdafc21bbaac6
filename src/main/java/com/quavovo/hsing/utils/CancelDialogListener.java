/*
 * Handles the Cancel button of the "set public" confirmation that WorkMoreItemClickListener opens;
 * it only cancels the dialog.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * 设为公开取消监听器
 */
class CancelDialogListener implements DialogClickListener {

    final WorkMoreItemClickListener parent;

    CancelDialogListener(WorkMoreItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int whichButton) {
        // Nothing else runs here: no SongModifyTask starts, and the stored parent is never read.
        dialog.cancel();
    }

}
