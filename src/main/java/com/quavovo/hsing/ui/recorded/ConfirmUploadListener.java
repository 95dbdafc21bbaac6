/*
 * Confirm handler for uploading a recording. It posts event 224 with the song id as response, the
 * song's mode as payload and the trimmed description as tag, then finishes the activity.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.views.ConfirmDialog2;

class ConfirmUploadListener implements DialogHelper.DialogClickListener {
	final UploadFileActivity activity;

	ConfirmUploadListener(UploadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int i) {

		EventDispatcher.Event event = new EventDispatcher.Event(224);
		event.response = activity.mySong.getSongID();
		event.payload = activity.mySong.mode;
		// The trimmed description is saved on the activity before posting, so the activity and the
		// event hold the same text.
		activity.description = activity.descEdit.getText().toString().trim();
		event.tag = activity.description;
		EventDispatcher.getInstance().post(event);
		activity.finish();
	}
}
