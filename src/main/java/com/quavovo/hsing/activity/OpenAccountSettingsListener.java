/*
 * Dialog click handler on the phone binding screen that launches phone verification and does not
 * cancel the dialog itself.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.views.ConfirmDialog2;

class OpenAccountSettingsListener implements DialogClickListener {
	final BindPhoneActivity2 activity;
	OpenAccountSettingsListener(BindPhoneActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		AccountKitLauncher.launch(activity);
	}
}
