/*
 * Saves freshly fetched user info after a purchase in SongListAdapter; a null result is ignored,
 * so the stored info stays unchanged.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class UserInfoRefreshListener implements UserInfoManager.UserInfoListener {
    final SongListAdapter owner;

    UserInfoRefreshListener(SongListAdapter songListAdapter) {
        owner = songListAdapter;
    }

    @Override
    public void onUserInfoLoaded(UserInfo info) {
        if (info != null) {
            UserInfoManager.getInstance().saveUserInfo(info);
        }
    }
}
