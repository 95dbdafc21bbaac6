/*
 * Handles the Confirm button of the "set public" dialog: it closes the dialog and starts a
 * SongModifyTask with mode 2 and no content.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.cache.SongModifyTask;
import com.quavovo.hsing.views.ConfirmDialog2;

/**
 * 设为公开确认监听器
 */
class SetPublicConfirmListener implements DialogClickListener {

    final WorkMoreItemClickListener parent;

    SetPublicConfirmListener(WorkMoreItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int whichButton) {
        dialog.dismiss();
        // The song comes from the static SongCircleMoreMenu.currentSong, not parent.song, so this
        // acts on whichever song the menu was last opened for.
        SongModifyTask task = new SongModifyTask(2, null, SongCircleMoreMenu.currentSong);
        task.execute();
    }

}
