/*
 * UserInfoManager.notifyUserInfo posts this to its main-looper Handler when a result arrives on
 * another thread, so the callback's onUserInfo runs on the main thread with the saved arguments.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;

class NotifyUserInfoTask implements Runnable {
	final UserInfoManager manager;
	final UserInfoManager.UserInfoCallback callback;
	final boolean success;
	final UserInfo user;
	final Object extra;

	NotifyUserInfoTask(UserInfoManager manager, UserInfoManager.UserInfoCallback callback,
			boolean success, UserInfo user, Object extra) {
		this.manager = manager;
		this.callback = callback;
		this.success = success;
		this.user = user;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		callback.onUserInfo(success, user, extra);
	}
}
