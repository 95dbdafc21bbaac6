/*
 * Handles the Confirm button of the delete confirmation. It closes the dialog, shows a "deleting"
 * loading dialog and starts a SongDeleteTask for the menu's song.
 */
package com.quavovo.hsing.utils;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.cache.SongDeleteTask;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

/**
 * 删除作品确认监听器
 */
class DeleteConfirmListener implements DialogClickListener {

    final WorkMoreItemClickListener parent;

    DeleteConfirmListener(WorkMoreItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // The confirmation closes first, so it is already gone when the loading dialog appears.
        dialog.dismiss();
        // A SongId of 0 skips the deletion entirely, so the user sees only the confirmation close.
        if (parent.song.mSong.SongId != 0) {
            LoadingDialog2.show(parent.activity, R.string.deleting, false);
            // The song id and type come from this listener's own song.
            SongDeleteTask task = new SongDeleteTask(parent.song.mSong.SongId, parent.song.mType);
            task.execute();
        }
    }

}
