/*
 * Reloads `roomInfo` from `KRoomJNI` into the fragment and repaints the name, the first row, the
 * intro, the bulletin and the entry permission. It writes views directly, so it must run on the
 * main thread, as `onLoaded` arranges.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;

import com.km.kmusic.R;

class RoomInfoRefreshTask implements Runnable {
	final KRoomInfoFragment fragment;

	RoomInfoRefreshTask(KRoomInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.roomInfo = KRoomJNI.loadRoomInfo();
		fragment.roomDescView.setText(fragment.roomInfo.getName());
		
		if (fragment.myUserId == fragment.owner.getUid()) {
			fragment.setupSettingRow(fragment.ownerRow, R.string.room_name, null, null, fragment.roomInfo.getName(), false, true);
		} else {
			fragment.setupSettingRow(fragment.ownerRow, R.string.kroom_owner, fragment.owner, null, "", false, true);
		}

		// Any type other than 1 shows the password text. Passing false keeps the styling each row
		// already had.
		String content = "";
		if (fragment.roomInfo.getType() == 1) {
			content = fragment.getString(R.string.anyone);
		} else {
			content = String.format(fragment.getString(R.string.enter_by_passward_s), fragment.roomInfo.getPasswd());
		}
		fragment.setContentText(fragment.profileRow, fragment.roomInfo.getIntro(), false);
		fragment.setContentText(fragment.announcementRow, fragment.roomInfo.getBulletin(), false);
		fragment.setContentText(fragment.enterPermissionRow, content, false);
	}
}
