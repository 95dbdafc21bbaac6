/*
 * When a song purchase is confirmed, shows a buying progress dialog, asks ListenHistoryManager to
 * buy the song, and then closes the confirmation dialog.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class BuySongConfirmListener implements DialogHelper.DialogClickListener {
    final SongActivity activity;
    final Song song;
    final int payType;

    BuySongConfirmListener(SongActivity activity, Song song, int payType) {
        this.activity = activity;
        this.song = song;
        this.payType = payType;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        LoadingDialog2.show(activity, HSingApplication.getInstance()
                .getString(R.string.buying), true);
        // Both the song's own pay type and the payType given to the constructor are passed on.
        ListenHistoryManager.getInstance().buyMusic(song.getMusicId(), song.getPay_type(), payType, 5);

        d.cancel();
    }
}
