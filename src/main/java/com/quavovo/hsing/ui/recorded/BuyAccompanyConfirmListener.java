/*
 * Positive-button handler for the coin purchase dialog built by RecordedSongAdapter2. It shows a
 * blocking "buying" loading dialog, asks ListenHistoryManager to buy the song, and then closes the
 * confirm dialog.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class BuyAccompanyConfirmListener implements DialogHelper.DialogClickListener {
	final RecordedSongAdapter2 adapter;
	final Song song;
	final int position;

	BuyAccompanyConfirmListener(RecordedSongAdapter2 adapter, Song song, int position) {
		this.adapter = adapter;
		this.song = song;
		this.position = position;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int i) {
		LoadingDialog2.show(adapter.activity, HSingApplication.getInstance().getString(R.string.buying), true);
		// The adapter's sourceId is passed as the mode. The adapter's onBuyMusicResult acts only
		// when the returned mode equals sourceId, and that is where this loading dialog is
		// dismissed.
		ListenHistoryManager.getInstance().buyMusic(song.getMusicId(), song.getPay_type(), position, adapter.sourceId);
		dialog.cancel();
	}
}
