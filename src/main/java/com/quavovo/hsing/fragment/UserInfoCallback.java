/*
 * Receives loaded user info for MeFragment: a non-null result replaces the fragment's userInfo and
 * calls refreshUserInfo, while null leaves both unchanged.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class UserInfoCallback implements UserInfoManager.UserInfoListener {
    final MeFragment fragment;

    UserInfoCallback(MeFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null) {
            this.fragment.userInfo = userInfo;
            this.fragment.refreshUserInfo();
        }
    }
}
