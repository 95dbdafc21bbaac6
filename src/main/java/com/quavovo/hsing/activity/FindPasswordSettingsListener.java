/*
 * Dialog click handler for password recovery that launches the phone verification flow and does
 * not cancel the dialog itself.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.views.ConfirmDialog2;

class FindPasswordSettingsListener implements DialogClickListener {
	final FindPasswordActivity2 activity;
	FindPasswordSettingsListener(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		AccountKitLauncher.launch(activity);
	}
}
