/*
 * Dialog click handler that cancels the dialog and then finishes the edit activity, closing the
 * edit screen.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class ExitEditDialogListener implements DialogClickListener {
	final EditActivity activity;
	ExitEditDialogListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
		activity.finish();
	}
}
