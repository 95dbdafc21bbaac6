/*
 * Resets the signed-in state held in memory and in shared preferences. The account fields in
 * UserSession become empty strings, the friend and collected-song managers are cleared, and the
 * application's uid goes to 0 and its token to null. logout does nothing beyond this reset.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;

public class LogoutHelper {
	
	 public static void logout() {
		 clearUserData();
	 }
	
    public static void clearUserData() {
    	HSingApplication.getInstance().connectState = 0;
    	AppLog.level=0;
        SharedPrefUtil.getInstance().clearAccount();
        UserSession.userName = "";
        UserSession.password = "";
        UserSession.mobile = "";
        UserSession.password = "";
        
        UserSession.nickname = "";
        UserSession.headImage = "";
        UserSession.email = "";
        UserSession.token = "";
        FriendManager.getInstance().clearAll();
        CollectSongManager.getInstance().clear();
        HSingApplication.getInstance().memoryTag = 0;
        HSingApplication.getInstance().account = null;
        HSingApplication.getInstance().channelName = null;
        HSingApplication.getInstance().setUid(0);
        HSingApplication.getInstance().setToken((String) null);

    }
}
