/*
 * Wraps a song parsed from JSON together with its game standing: ranking, rate, status, total and
 * sub type. parseFromJson parses the song from the same object and returns null if that yields
 * null. Otherwise it sets the current session user as the song's owner and then reads whichever
 * keys are present under game_status.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceSongItem {
	public int mRanking;
	public int mRate;
	public int mStatus;
	public int mTotal;
	public String mSubType;
	
	public SongFriendsCircleItem mSongItem;
	
	/**
	 * These playback fields are never set by parseFromJson, so they start as false and 0.
	 */
	public boolean mShowingPlayer;
	public boolean mIsPlaying;
	public int mCurrTime;
	public int mTotalTime;
	public int mProgress;
	
	public static GoodVoiceSongItem parseFromJson(JSONObject json) throws JSONException{
		GoodVoiceSongItem item = new GoodVoiceSongItem();
		item.mSongItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(json);
		if (item.mSongItem == null) {
			item = null;
		}else {
			// The owner comes from the session, not the JSON, so every non-null item gets the same
			// user.
			item.mSongItem.mUserInfo = UserInfoManager.getInstance().getCurrentUser();
			if (json.has("game_status")) {
				JSONObject js = json.getJSONObject("game_status");
				if (js.has("ranking")) {
					item.mRanking = js.getInt("ranking");
				}
				if (js.has("rate")) {
					item.mRate = js.getInt("rate");
				}
				if (js.has("status")) {
					item.mStatus = js.getInt("status");
				}
				if (js.has("total")) {
					item.mTotal = js.getInt("total");
				}
				if (js.has("sub_type")) {
					item.mSubType = js.getString("sub_type");
				}
			}
		}		
		return item;
	}
}
