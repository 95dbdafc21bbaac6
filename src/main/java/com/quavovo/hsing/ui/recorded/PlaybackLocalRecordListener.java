/*
 * Dialog click handler that closes the dialog, opens LocalRecordActivity and then finishes
 * PlaybackActivity, so the local record list takes the place of the playback screen in the back
 * stack.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class PlaybackLocalRecordListener implements DialogHelper.DialogClickListener {

    final PlaybackActivity activity;

    PlaybackLocalRecordListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        Intent toLocal = new Intent(activity, LocalRecordActivity.class);
        activity.startActivity(toLocal);
        activity.finish();
    }
}
