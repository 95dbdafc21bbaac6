/*
 * Dialog click handler for the room edit screen that only cancels the clicked dialog and leaves
 * the activity as it is.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelEditRoomDialogListener implements DialogClickListener {
	final EditKRoomActivity activity;
	CancelEditRoomDialogListener(EditKRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
	}
}
