/*
 * Handles the positive button of the coin purchase dialog built in
 * RecordedSongAdapter3.createBuyDialog. It shows a loading dialog and asks ListenHistoryManager to
 * buy the song, and the outcome comes back through the adapter's onBuyMusicResult.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class BuyConfirmCallback implements DialogHelper.DialogClickListener {

    final RecordedSongAdapter3 adapter;
    final Song song;
    final int position;

    BuyConfirmCallback(RecordedSongAdapter3 adapter, Song song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        LoadingDialog2.show(adapter.activity, HSingApplication.getInstance().getString(R.string.buying), true);
        // position and listId travel with the request so onBuyMusicResult can find the bought song
        // and ignore results for other lists; that method also closes the loading dialog shown
        // above.
        ListenHistoryManager.getInstance().buyMusic(song.getMusicId(), song.getPay_type(), position, adapter.listId);
        dialog.cancel();
    }
}
