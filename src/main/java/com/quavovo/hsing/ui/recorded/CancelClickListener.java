/*
 * Negative-button handler for RecordedSongAdapter2's coin purchase dialog. It only cancels the
 * clicked dialog and never reads the stored adapter.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelClickListener implements DialogHelper.DialogClickListener {
	final RecordedSongAdapter2 adapter;

	CancelClickListener(RecordedSongAdapter2 adapter) {
		this.adapter = adapter;
	}


	@Override
	public void onClick(ConfirmDialog2 dialog, int i) {
		dialog.cancel();
	}
}
