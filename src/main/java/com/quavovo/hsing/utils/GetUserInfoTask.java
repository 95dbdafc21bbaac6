/*
 * Runnable that UserInfoManager.fetchUserInfo hands to TaskExecutors.executeLong; run forwards
 * uid, callback and extra to fetchUserInfoRemote.
 */
package com.quavovo.hsing.utils;

class GetUserInfoTask implements Runnable {
	final UserInfoManager manager;
	final int userId;
	final UserInfoManager.UserInfoCallback callback;
	final Object data;
	
	GetUserInfoTask(UserInfoManager manager, int uid, UserInfoManager.UserInfoCallback callback, Object userData) {
		this.manager = manager;
		this.userId = uid;
		this.callback = callback;
		this.data = userData;
	}
	
	@Override
	public void run() {
		manager.fetchUserInfoRemote(userId, callback, data);
	}
}
