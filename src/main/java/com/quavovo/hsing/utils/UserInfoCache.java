/*
 * LRU cache of users keyed by uid; sizeOf keeps LruCache's default of one per entry, so maxSize
 * counts users.
 */
package com.quavovo.hsing.utils;

import android.support.v4.util.LruCache;

import com.quavovo.hsing.model.UserInfo;

class UserInfoCache extends LruCache<Integer, UserInfo> {
	final UserInfoManager manager;
	UserInfoCache(UserInfoManager manager, int maxSize) {
		super(maxSize);
		this.manager = manager;
	}
	
	@Override
	protected int sizeOf(Integer key, UserInfo value) {
		return super.sizeOf(key, value);
	}
}
