/*
 * User info callback for RecordedSongAdapter that saves a loaded UserInfo through UserInfoManager.
 * A null result is ignored, and the adapter reference is not read.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class SongClickUserInfoCallback implements UserInfoManager.UserInfoListener {
	final RecordedSongAdapter clickListener;

	SongClickUserInfoCallback(RecordedSongAdapter clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onUserInfoLoaded(UserInfo userInfo) {
		if (userInfo != null) {
			UserInfoManager.getInstance().saveUserInfo(userInfo);
		}
	}

}
