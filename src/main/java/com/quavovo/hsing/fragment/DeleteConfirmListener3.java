/*
 * Positive-button handler for the song-friends delete dialog. It closes the fragment's delete
 * dialog, shows a deleting indicator, then starts a SongDeleteTask for the item at the fragment's
 * selectedPosition.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.cache.SongDeleteTask;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class DeleteConfirmListener3 implements DialogHelper.DialogClickListener {
    final SongFriendsFragment fragment;

    DeleteConfirmListener3(SongFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        fragment.deleteDialog.cancel();
        LoadingDialog2.show(fragment.getContext(), R.string.deleting, false);
        // selectedPosition was set by SongFriendsItemListener before the dialog opened, so this is
        // the item whose delete control was tapped.
        SongFriendsCircleItem item = fragment.items.get(fragment.selectedPosition);
        new SongDeleteTask(item.mSong.SongId, item.mType).execute();
    }
}
