/*
 * Button handler that cancels the ConfirmDialog given at construction, not the ConfirmDialog2 that
 * was clicked. The activity reference is kept but not read.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ConfirmDialog2;

class DismissDialogListener implements DialogHelper.DialogClickListener {
	final UploadFileActivity activity;
	final ConfirmDialog dialog;

	DismissDialogListener(UploadFileActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(ConfirmDialog2 confirmDialog, int i) {
		dialog.cancel();
	}
}
