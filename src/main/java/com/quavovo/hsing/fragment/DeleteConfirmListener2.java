/*
 * Positive-button handler for the delete confirmation. It closes the fragment's dialog, shows a
 * deleting indicator, and starts deleting the song at the fragment's deletePosition.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.SongDeleteTask;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class DeleteConfirmListener2 implements DialogHelper.DialogClickListener {
    private final UserWorksFragment fragment;

    DeleteConfirmListener2(UserWorksFragment worksFragment) {
        super();
        fragment = worksFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        fragment.deleteDialog.cancel();
        LoadingDialog2.show(fragment.getActivity(), R.string.deleting, false);
        // onIntPair sets deletePosition before the dialog opens. The fragment's event 201 handler
        // dismisses the indicator and removes that row.
        SongFriendsCircleItem item = fragment.items.get(fragment.deletePosition);
        new SongDeleteTask(item.mSong.SongId, item.mType).execute();
    }
}
