/*
 * Dialog button handler that only cancels the clicked ConfirmDialog2. The RecordedSongAdapter
 * reference it keeps is not read in onClick.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener implements DialogHelper.DialogClickListener {
	final RecordedSongAdapter clickListener;

	CancelDialogListener(RecordedSongAdapter clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(ConfirmDialog2 dlg, int whichButton) {
		dlg.cancel();
	}

}
