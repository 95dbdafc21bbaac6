/*
 * Updates the account binding screen when a bind attempt reports back.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.FacebookBinder.BindCallback;
import com.quavovo.hsing.views.LoadingDialog2;

class AccountBindingCallback implements BindCallback {
	final AccountBindingActivity activity;
	AccountBindingCallback(AccountBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean result) {
		// Only a true result acts: it dismisses the loading dialog and shows the stored name with
		// the button marked bound. A false result changes nothing here.
		if(result) {
			LoadingDialog2.dismiss();
			activity.facebookText.setText("" + activity.facebookName);
			activity.facebookButton.setEnabled(true);
			activity.facebookButton.setText(R.string.already_binding);
		}
	}
}
