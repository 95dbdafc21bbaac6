/*
 * Callback used after a successful purchase in RecordedSongAdapter2. It saves freshly fetched user
 * info through UserInfoManager and skips a null result.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class UserInfoRefreshCallback implements UserInfoManager.UserInfoListener {
	final RecordedSongAdapter2 adapter;

	UserInfoRefreshCallback(RecordedSongAdapter2 adapter) {
		this.adapter = adapter;
	}


	@Override
	public void onUserInfoLoaded(UserInfo userInfo) {
		if (userInfo != null) {
			UserInfoManager.getInstance().saveUserInfo(userInfo);
		}
	}
}
