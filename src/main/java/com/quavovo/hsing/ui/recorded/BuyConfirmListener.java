/*
 * Purchase confirmation for RecordedSongAdapter. It shows a blocking "buying" loading dialog,
 * starts the buy through ListenHistoryManager, then cancels the dialog that was clicked.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class BuyConfirmListener implements DialogHelper.DialogClickListener {
	final RecordedSongAdapter clickListener;
	final Song song;
	final int position;

	BuyConfirmListener(RecordedSongAdapter clickListener, Song song, int position) {
		this.clickListener = clickListener;
		this.song = song;
		this.position = position;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int i) {
		LoadingDialog2.show(clickListener.activity, HSingApplication.getInstance().getString(R.string.buying), true);
		// The adapter's mode field is passed as the mode argument, together with the list position
		// of the row being bought.
		ListenHistoryManager.getInstance().buyMusic(song.getMusicId(), song.getPay_type(), position, clickListener.mode);
		dialog.cancel();
	}
}
