/*
 * One gift giver on a song: user fields from the same JSON object, a total consume value, and the
 * list of gifts they sent, each parsed by FriendsSongMenuGiftItem.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongGiftItem implements Serializable {

	private static final int MAX_SIZE = 3;
	public UserInfo mUserInfo;
	public int mConsume;
	public ArrayList<FriendsSongMenuGiftItem> mGifts;
	public static FriendsSongGiftItem parseFriendsSongGiftItemFromJson(JSONObject jsonObj) throws JSONException {
		FriendsSongGiftItem item = new FriendsSongGiftItem();
		item.mUserInfo = UserInfo.parseFromJson(jsonObj);
		if (jsonObj.has("consume")) {
			item.mConsume = jsonObj.getInt("consume");
		}
		// mGifts stays null when there is no "gifts" key and is an empty list when the array is
		// empty; a value that is not an array throws JSONException.
		if (jsonObj.has("gifts")) {
			JSONArray jsonArray = jsonObj.getJSONArray("gifts");
			if (jsonArray != null) {
				item.mGifts = new ArrayList<FriendsSongMenuGiftItem>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					FriendsSongMenuGiftItem giftItem = FriendsSongMenuGiftItem
							.parseFriendsSongMenuGiftItemFromJson(json);
					item.mGifts.add(giftItem);
				}
			}
		}
		return item;
	}
}
