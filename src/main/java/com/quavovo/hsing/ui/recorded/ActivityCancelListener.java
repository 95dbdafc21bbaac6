/*
 * Dialog button handler that, on click, cancels the activity's neverPublicDialog rather than the
 * ConfirmDialog2 it receives.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class ActivityCancelListener implements DialogHelper.DialogClickListener {
	final UploadFileActivity activity;

	ActivityCancelListener(UploadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int i) {
		activity.neverPublicDialog.cancel();
	}
}
