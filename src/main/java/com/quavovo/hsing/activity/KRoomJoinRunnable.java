/*
 * Joins the activity's room through native KRoomJNI.joinRoom. It first syncs the user's properties
 * into the activity, then starts a log timer named joinRoom, then makes the call. The password
 * given to the constructor and the activity's roomPassword are passed as separate arguments.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;

class KRoomJoinRunnable implements Runnable {
    final KRoomActivity activity;
    final UserInfo userInfo;
    final String password;

    KRoomJoinRunnable(KRoomActivity activity, UserInfo userInfo, String password) {
        this.activity = activity;
        this.userInfo = userInfo;
        this.password = password;
    }

    @Override
    public void run() {
        this.activity.syncUserProperties(this.userInfo);
        AppLog.startTimer("joinRoom");
        KRoomJNI.joinRoom(ApiUrls.ktvDomain, this.userInfo.uid, this.password, this.userInfo.nick, this.userInfo.headImg, this.activity.room.getRid(), this.activity.roomPassword);
    }
}
