/*
 * Dismiss action for a LyricMarkActivity dialog. It cancels the dialog passed in and does nothing
 * else to the activity.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LyricMarkCancelListener implements DialogHelper.DialogClickListener {
    final LyricMarkActivity activity;

    LyricMarkCancelListener(LyricMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
