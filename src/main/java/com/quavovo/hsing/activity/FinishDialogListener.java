/*
 * Dialog click handler that finishes the phone binding activity and does not cancel the dialog
 * itself.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class FinishDialogListener implements DialogClickListener {
	final BindPhoneActivity2 activity;
	FinishDialogListener(BindPhoneActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		activity.finish();
	}
}
