/*
 * Dialog click handler for the edit screen that only cancels the clicked dialog and leaves the
 * activity as it is.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelEditDialogListener implements DialogClickListener {
	final EditActivity activity;
	CancelEditDialogListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
	}
}
