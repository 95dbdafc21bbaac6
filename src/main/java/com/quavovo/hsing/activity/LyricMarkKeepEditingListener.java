/*
 * Cancels only the dialog, leaving LyricMarkActivity open and unchanged so the user stays on the
 * marking screen.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LyricMarkKeepEditingListener implements DialogHelper.DialogClickListener {
    final LyricMarkActivity activity;

    LyricMarkKeepEditingListener(LyricMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
