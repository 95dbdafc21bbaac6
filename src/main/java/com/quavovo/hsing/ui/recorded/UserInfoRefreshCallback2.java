/*
 * Receives refreshed account data after a purchase in RecordedSongAdapter3 and saves it through
 * UserInfoManager; a null result is ignored.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class UserInfoRefreshCallback2 implements UserInfoManager.UserInfoListener {

    final RecordedSongAdapter3 adapter;

    UserInfoRefreshCallback2(RecordedSongAdapter3 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null) {
            UserInfoManager.getInstance().saveUserInfo(userInfo);
        }
    }
}
