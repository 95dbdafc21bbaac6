package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;

/**
 * One shared loading dialog. show replaces the dialog that is up, dismiss closes it.
 */
public class LoadingDialog2 {

	private static LoadingDialog dialog;

	public static LoadingDialog2 show(Context context, int textId) {
		return show(context, context.getString(textId), true);
	}

	public static LoadingDialog2 show(Context context, int textId, boolean cancelable) {
		return show(context, context.getString(textId), cancelable);
	}

	/**
	 * cancelable lets the back key close the dialog, which is not shown for an activity that is
	 * finishing. The handle returned sets whether a touch outside closes it.
	 */
	public static LoadingDialog2 show(Context context, String text, boolean cancelable) {
		dismiss();
		dialog = new LoadingDialog(context);
		dialog.setMessage(text);
		dialog.setCancelable(cancelable);
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return new LoadingDialog2();
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
