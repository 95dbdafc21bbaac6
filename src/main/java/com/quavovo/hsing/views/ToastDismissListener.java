/*
 * When the top toast closes, cancels its pending auto-dismiss task on the main handler.
 */
package com.quavovo.hsing.views;

import android.widget.PopupWindow;

final class ToastDismissListener implements PopupWindow.OnDismissListener {

	@Override
	public void onDismiss() {
		TopToast.mainHandler.removeCallbacks(TopToast.dismissTask);
	}
}
