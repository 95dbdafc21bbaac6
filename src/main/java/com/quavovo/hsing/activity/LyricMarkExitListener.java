/*
 * Leaves the lyric marking screen with no result data. It cancels the dialog, sets result code 0,
 * which Activity defines as RESULT_CANCELED, and finishes the activity.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class LyricMarkExitListener implements DialogHelper.DialogClickListener {
    final LyricMarkActivity activity;

    LyricMarkExitListener(LyricMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        this.activity.setResult(0, null);
        this.activity.finish();
    }
}
