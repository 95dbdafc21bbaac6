package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog type that DialogHelper.DialogClickListener receives. Screens build a ConfirmDialog,
 * which is this type, so a listener can close the dialog it was called from.
 */
public abstract class ConfirmDialog2 extends Dialog {

	public ConfirmDialog2(Context context, int theme) {
		super(context, theme);
	}
}
