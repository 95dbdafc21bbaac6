/*
 * On confirm, shows a registering dialog and asks the activity to send the recheck code.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class FindPasswordRegisterListener implements DialogClickListener {
	final FindPasswordActivity2 activity;
	FindPasswordRegisterListener(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		// setCanceledOnTouchOutside(false) keeps outside taps from closing the dialog while the
		// request runs.
		LoadingDialog2.show(activity, R.string.in_register, false)
		.setCanceledOnTouchOutside(false);
		activity.sendRecheckCode();
	}
}
