/*
 * Leaves password recovery for the guide screen: it starts GuideActivity through the safe launcher
 * and then finishes the current activity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class FindPasswordExitListener implements DialogClickListener {
	final FindPasswordActivity2 activity;
	FindPasswordExitListener(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		Intent intent = new Intent(activity, GuideActivity.class);
		ActivityNavigator.startActivitySafely(activity, intent);
		// finish() runs whatever the launch did.
		activity.finish();
	}
}
