/*
 * Background task that saves every value of a uid-keyed SparseArray through
 * UserInfoManager.saveUserInfo, which refreshes each record's modify time, cache entry and
 * database row.
 */
package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.quavovo.hsing.model.UserInfo;

class CacheUsersTask implements Runnable {
	final UserInfoManager manager;
	final SparseArray users;
	
	CacheUsersTask(UserInfoManager manager, SparseArray users2) {
		this.manager = manager;
		this.users = users2;
	}
	
	@Override
	public void run() {
		if (users != null) {
			int size = users.size();
			for (int i = 0; i < size; i++) {
				UserInfo user = (UserInfo) users.valueAt(i);
				manager.saveUserInfo(user);
			}
		}
	}
}
