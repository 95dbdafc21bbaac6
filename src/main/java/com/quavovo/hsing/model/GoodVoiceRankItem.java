/*
 * Turns one ranking JSON object into a song, its user and a rank value, each read only when its
 * key is present. parseFromJson returns null whenever no song item results, for example when
 * song_info is missing.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceRankItem {
	public SongFriendsCircleItem mSongItem;
	public UserInfo mUserInfo;
	public int mRankValue;
	
	public static GoodVoiceRankItem parseFromJson(JSONObject json)throws JSONException{
		GoodVoiceRankItem item = new GoodVoiceRankItem();
		if (json.has("user_info")) {
			item.mUserInfo = UserInfo.parseFromJson(json.getJSONObject("user_info"));
		}
		if (json.has("song_info")) {
			JSONObject jSong = json.getJSONObject("song_info");
			item.mSongItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(jSong);			
		}
		if (json.has("rank_value")) {
			item.mRankValue = json.getInt("rank_value");
		}
		if (item.mSongItem == null) {
			item = null;
		}else {
			// Attaches the parsed user to the song so the song carries its owner; this is null
			// when user_info was absent.
			item.mSongItem.mUserInfo = item.mUserInfo;
		}
		return item;
	}
}
