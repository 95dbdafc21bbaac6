/*
 * Dialog click handler for the fans list that only cancels the clicked dialog and leaves the
 * activity as it is.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelFansDialogListener implements DialogClickListener {
	final FansListActivity activity;
	CancelFansDialogListener(FansListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
	}
}
