/*
 * One comment on a song with its sender and receiver users; the comment fields sit under a nested
 * "comment" object, while the users sit at the top level.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongCommentItem{

	public int mId;
	public String mContent;
	public long mCreateAt;
	public UserInfo mSender;
	public UserInfo mReceiver;
	
	public static FriendsSongCommentItem parseFriendsSongCommentItemFromJson(JSONObject json) throws JSONException {
		FriendsSongCommentItem item = new FriendsSongCommentItem();
		if (json.has("comment")) {
			JSONObject subJson = json.getJSONObject("comment");
			if (subJson.has("id")) {
				item.mId = subJson.getInt("id");
			}
			if (subJson.has("content")) {
				item.mContent = subJson.getString("content");
			}
			if (subJson.has("createAt")) {
				// createAt is multiplied by 1000, turning seconds into milliseconds, so 1700
				// becomes 1700000.
				item.mCreateAt = subJson.getLong("createAt") * 1000;
			}
		}
		if (json.has("sender")) {
			item.mSender = UserInfo.parseFromJson(json.getJSONObject("sender"));
		}
		
		if (json.has("receiver")) {
			item.mReceiver = UserInfo.parseFromJson(json.getJSONObject("receiver"));
		}
		return item;
	}
}
