/*
 * Saves user info through UserInfoManager when it loads for SongActivity; a null result is ignored
 * and nothing on the activity changes.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class UserInfoUpdateCallback implements UserInfoManager.UserInfoListener {
    final SongActivity activity;

    UserInfoUpdateCallback(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserInfoLoaded(UserInfo info) {
        if (info != null)
            UserInfoManager.getInstance().saveUserInfo(info);
    }
}
