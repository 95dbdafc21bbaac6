/*
 * A listed user with flags for following them and for mutual following.
 */
package com.quavovo.hsing.model;

public class FocusUser extends UserItem {

	public boolean isFocus;
	
	/**
	 * 是否是互相关注的好友
	 */
	public boolean isEachFocus;
}
