/*
 * Confirms leaving the room editor: it cancels the dialog, posts event 9201 through the shared
 * dispatcher and finishes the activity.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.views.ConfirmDialog2;

class ConfirmEditRoomDialogListener implements DialogClickListener {
	final EditKRoomActivity activity;
	ConfirmEditRoomDialogListener(EditKRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
		// Posted before finish(), while the activity still exists.
		EventDispatcher.getInstance().post(new EventDispatcher.Event(9201));
		activity.finish();
	}
}
