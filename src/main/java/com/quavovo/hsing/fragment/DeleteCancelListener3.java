/*
 * Negative-button handler for the song-friends delete dialog; it only cancels the dialog it
 * receives, ignoring the fragment and button index.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteCancelListener3 implements DialogHelper.DialogClickListener {
    final SongFriendsFragment fragment;

    DeleteCancelListener3(SongFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
