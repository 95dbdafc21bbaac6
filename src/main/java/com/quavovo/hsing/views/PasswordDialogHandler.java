/*
 * Handles what == 1 by passing the dialog's current inputText to its passwordListener; other codes
 * are ignored.
 */
package com.quavovo.hsing.views;

import android.os.Handler;
import android.os.Message;

class PasswordDialogHandler extends Handler {
	final PasswordDialog dialog;
	PasswordDialogHandler(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			dialog.passwordListener.onString(dialog.inputText);
			break;
		}
	}
}
