/*
 * Background step that loads profiles for room users and then hands over to the UI thread. It
 * fetches UserInfo for userIds and rebuilds the activity's adminVipList by merging each of the
 * first count entries of userInfos with its profile. It then posts KRoomSettingUpdateRunnable.
 */
package com.quavovo.hsing.activity;

import android.util.SparseArray;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

class KRoomSettingLoadRunnable implements Runnable {
    final KRoomSettingActivity activity;
    final ArrayList userIds;
    final int count;
    final ArrayList userInfos;

    KRoomSettingLoadRunnable(KRoomSettingActivity settingActivity, ArrayList ids, int count, ArrayList infos) {
        this.activity = settingActivity;
        this.userIds = ids;
        this.count = count;
        this.userInfos = infos;
    }

    @Override
    public void run() {
        SparseArray<UserInfo> userInfoList = UserInfoManager.getInstance().getUserInfos(this.userIds);
        // If the lookup returns null or an empty result, adminVipList is left as it was rather
        // than cleared, and the UI step still runs.
        if (userInfoList != null && userInfoList.size() > 0) {
            this.activity.adminVipList.clear();

            // count must not exceed userInfos.size(). Entries whose uid has no profile are
            // skipped, so 3 entries with 2 profiles found give a list of 2.
            for(int i = 0; i < this.count; ++i) {
                KRoomUserInfo kUserInfo = (KRoomUserInfo) this.userInfos.get(i);
                UserInfo userInfo = userInfoList.get(kUserInfo.getUid());
                if (userInfo != null) {
                    KRoomUserInfo converted = KRoomUserInfo.convertKroomFromUserInfo(kUserInfo, userInfo);
                    this.activity.adminVipList.add(converted);
                }
            }
        }

        this.activity.runOnUiThread(new KRoomSettingUpdateRunnable(this));
    }
}
