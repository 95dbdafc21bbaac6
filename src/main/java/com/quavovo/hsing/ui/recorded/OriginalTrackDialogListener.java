package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.helper.DialogHelper;
import com.quavovo.hsing.utils.SettingsManager;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * 原唱音轨切换确认框监听
 */

class OriginalTrackDialogListener implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    OriginalTrackDialogListener(KMusicActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog2 dialog, int which) {

        // The flag is written before the toggle and the track switch, and the dialog is dismissed
        // only after both have run.
        SettingsManager.getInstance().putBoolean3("key_first_orig", false);
        activity.originalToggle.setChecked(false);
        activity.player.switchTrack(true);
        dialog.dismiss();
    }

}
