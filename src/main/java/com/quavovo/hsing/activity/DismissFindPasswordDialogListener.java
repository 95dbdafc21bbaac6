/*
 * Dialog click handler for the password recovery screen that only cancels the clicked dialog and
 * leaves the activity as it is.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class DismissFindPasswordDialogListener implements DialogClickListener {
	final FindPasswordActivity2 activity;
	DismissFindPasswordDialogListener(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
	}
}
