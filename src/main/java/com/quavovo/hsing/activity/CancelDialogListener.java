/*
 * Dialog click handler for the phone binding screen that only cancels the clicked dialog and
 * leaves the activity as it is.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelDialogListener implements DialogClickListener {
	final BindPhoneActivity2 activity;
	CancelDialogListener(BindPhoneActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
	}
}
