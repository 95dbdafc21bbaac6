/*
 * One entry in a song's good list, holding only the user info parsed from the whole JSON object.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongGoodItem{

	public UserInfo mUserInfo;
	
	
	public static FriendsSongGoodItem parseFriendsSongGoodItemFromJson(JSONObject json) throws JSONException {
		FriendsSongGoodItem item = new FriendsSongGoodItem();
		item.mUserInfo = UserInfo.parseFromJson(json);
		return item;
	}
}
