/*
 * Pairs a uid with a UserInfo; nothing here keeps the two in sync.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class UserItem implements Serializable{
	public int mUid;
	public UserInfo mUserInfo;
}
