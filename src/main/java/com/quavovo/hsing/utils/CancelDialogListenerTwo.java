/*
 * Handles the Cancel button of the "delete work" confirmation that WorkMoreItemClickListener
 * opens; it only cancels the dialog.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * 删除作品取消监听器
 */
class CancelDialogListenerTwo implements DialogClickListener {

    final WorkMoreItemClickListener parent;

    CancelDialogListenerTwo(WorkMoreItemClickListener parent) {
        this.parent =parent;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // The song is left untouched: no SongDeleteTask is created, and the parent is never read.
        dialog.cancel();
    }

}
