package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;

import com.km.kmusic.R;

/**
 * Dialog that holds a menu or panel view set by its creator (ListDialogs, OpenVipDialog).
 */
public class ActionMenu extends Dialog {

	public ActionMenu(Context context) {
		this(context, R.style.dialog);
	}

	public ActionMenu(Context context, int theme) {
		super(context, theme);
	}
}
