package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs, built with an explicit theme.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
