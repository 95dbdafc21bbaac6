/*
 * Confirms deleting a chorus entry. It cancels the activity's confirmDialog, shows a deleting
 * progress dialog, and starts a SongDeleteTask for the song at deletePosition in chorusItems.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.SongDeleteTask;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class LaunchChorusDeleteConfirmListener implements DialogHelper.DialogClickListener {
    final LaunchChorusActivity activity;

    LaunchChorusDeleteConfirmListener(LaunchChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        this.activity.confirmDialog.cancel();
        // deletePosition is written by LaunchChorusItemListener on each row click, so the task
        // targets the song of the row clicked last.
        LoadingDialog2.show(this.activity, R.string.deleting, true);
        (new SongDeleteTask(((SongFriendsCircleItem) this.activity.chorusItems.get(this.activity.
                deletePosition)).mSong.SongId, 2)).execute();
    }
}
