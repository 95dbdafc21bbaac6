/*
 * Handles the GetSongInfo reply for one song. It stores the song's user through UserInfoManager,
 * saves the parsed item to SongFeedCache, deletes the song locally on error 10010, and reports the
 * outcome to the optional callback.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class SongInfoResponseHandler implements ResultCallback {
	final SongFeedCache feedCache;
	final int songId;
	final SongFeedCache.SongInfoCallback callback;

	SongInfoResponseHandler(SongFeedCache feedCache, int songId, SongFeedCache.SongInfoCallback callback) {
		this.feedCache = feedCache;
		this.songId = songId;
		this.callback = callback;
	}
	@Override
	public void onResult(int statusCode, String response, int requestType, Object extra) {
		if (statusCode == HttpStatus.SC_OK) {
			try {
				SongFriendsCircleItem item = null;
				boolean success = false;
				JSONObject object = new JSONObject(response);
				int errCode = JsonResponseUtils.getStatusCode(object);
				if (errCode == 0) {
					object = JsonResponseUtils.getResponseObject(object);
					UserInfo user=null;
					if (object.has("user")) {
						user = UserInfo.parseFromJson(object.getJSONObject("user"));
						UserInfoManager.getInstance().saveUserInfo(user);
					}
					
					// With error 0 but no "song" key, this empty item is passed to the callback
					// with success false.
					item = new SongFriendsCircleItem();
					if (object.has("song")) {
						item = SongFriendsCircleItem.parseSongFriendsItemFromJson(object.getJSONObject("song"));
						if (item != null) {
							feedCache.saveSongItem(item);
							// The user is attached after saving, and the cache holds this same
							// object, so the cached item also carries it.
							item.mUserInfo = user;
							success = true;
						}else {
							errCode = 10010;
						}
					}
				}
				
				// 10010: the song no longer exists
				if (errCode == 10010) {
					feedCache.deleteSongItem(songId);
				} 
				if (callback != null) {
					callback.onSongInfo(success, errCode, songId, item, extra);
				}
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on a non-200 status or unparseable JSON; the callback gets error -1 and no item.
		if (callback != null) {
			callback.onSongInfo(false, -1, songId, null, extra);
		}
	}

}
