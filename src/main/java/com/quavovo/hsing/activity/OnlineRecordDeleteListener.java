/*
 * Confirms deleting a collected song on the online-record screen. It closes the delete dialog,
 * shows a deleting spinner and asks the collect manager to remove the song at the activity's
 * selected position.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class OnlineRecordDeleteListener implements DialogHelper.DialogClickListener {
    final OnlineRecordActivity activity;

    OnlineRecordDeleteListener(OnlineRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        this.activity.deleteDialog.cancel();
        LoadingDialog2.show(this.activity, R.string.deleting, false);
        // selectedPosition must index songList, and that element must be a SongFriendsCircleItem,
        // or the get or the cast throws.
        int songId =
                ((SongFriendsCircleItem)this.activity.songList.get(this.activity.selectedPosition))
                        .mSong
                        .getSongId();
        CollectSongManager.getInstance().deleteCollect(songId);
    }
}
