/*
 * Handles a click on the original-track confirm dialog of KMusicActivity: any button clears the
 * key_first_orig preference, unchecks originalToggle, mutes the player's accompany track and
 * dismisses the dialog.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.SharedPrefUtil;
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
    public void onClick(ConfirmDialog2 dialog, int which) {

        SharedPrefUtil.getInstance().putBoolean3("key_first_orig", false);
        activity.originalToggle.setChecked(false);
        activity.player.setAccompanyMuted(true);
        dialog.dismiss();
    }

}
