/*
 * Builds one song-feed entry from a server JSON object. Each key is copied only when present, so
 * absent keys keep Java defaults. Deleted entries are dropped unless the caller asks to keep them.
 * The song and device come from nested parsers. The owner's profile is taken from the user cache,
 * and the partner's profile is parsed from a nested object.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.UserInfoManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendsCircleItem implements Serializable {
	private static final long serialVersionUID = 2846032080152078004L;
	/**
	 * Values of mPrivacy; isPrivacy checks only for PRIVACY_WORK, so any other value counts as not
	 * private.
	 */
	public final static int PUBLIC_WORK = 0;
	public final static int PRIVACY_WORK = 1;

	public int mUid;
	public String mDesc;
	/**
	 * Both timestamps are milliseconds, because the parser multiplies the JSON seconds by 1000.
	 */
	public long mDeleteAt;
	public long mCreateAt;
	public int mIsDeleted;
	public int mListenCount;
	public int mPraiseCount;
	public int mCommentCount;
	public int mGiftCount;
	public DeviceInfo mDeviceInfo;
	public Song mSong;
	public int mAccompanyId;
	public int mCoinsCount;
	public int mFlowersCount;
	public int mType;
	public int mChorusCount;
	public String mChorusLyric;
	public int mChoursId;
	public UserInfo mPartnerUserInfo;
	public int mPartnerUid;
	/**
	 * Looked up from the user cache by mUid at parse time, not read from this JSON.
	 */
	public UserInfo mUserInfo;
	public int mPrivacy;
	public String userAvatar;
	public String userNick;
	public boolean isPrivacy() {
		return mPrivacy == PRIVACY_WORK;
	}
	/**
	 * mIsDownloaded and modify are not set by the parser.
	 */
	public boolean mIsDownloaded;
	public long modify;
	/**
	 * Overwritten from shared_count when that key is present.
	 */
	public int sharedCount = 0;
	
	/**
	 * Public-list variant: a deleted item yields null, so callers must check for null.
	 */
	public static SongFriendsCircleItem parseSongFriendsItemFromJson(JSONObject json) throws JSONException {
		return parseSongFriendsItemFromJson(json,false);
	}
	/**
	 * 解析Json格式的朋友圈歌曲
	 * 
	 * @param isFroPrivateInfo if true, deleted items are parsed instead of returning null
	 */
	public static SongFriendsCircleItem parseSongFriendsItemFromJson(JSONObject json,boolean isFroPrivateInfo) throws JSONException {
		SongFriendsCircleItem item = new SongFriendsCircleItem();
		// A missing deleted key leaves mIsDeleted at 0, so the item is kept.
		if (json.has("deleted")) {
			item.mIsDeleted = json.getInt("deleted");
			// Example: deleted=1 with isFroPrivateInfo false returns null before any other key is
			// read; with true, parsing goes on and mIsDeleted stays 1.
			if (item.mIsDeleted == 1 && !isFroPrivateInfo) {
				return null;
			}
		}
		// The song is read from this same flat object, not from a nested one.
		item.mSong = Song.parseSongFromSongFriendsJson(json);
		if (json.has("uid")) {
			item.mUid = json.getInt("uid");
			item.mUserInfo = UserInfoManager.getInstance().getCachedUser(item.mUid);
		}
		if (json.has("desc")) {
			item.mDesc = json.getString("desc");
		}
		if (json.has("delete_at")) {
			// The multiply happens in long, so 1500 seconds gives 1500000 without int overflow.
			item.mDeleteAt = json.getLong("delete_at")*1000;
		}
		if (json.has("createAt")) {
			item.mCreateAt = json.getLong("createAt")*1000;
		}
		if (json.has("listenCount")) {
			item.mListenCount = json.getInt("listenCount");
		}
		if (json.has("giftCount")) {
			item.mGiftCount = json.getInt("giftCount");
		}
		if (json.has("commentCount")) {
			item.mCommentCount = json.getInt("commentCount");
		}
		if (json.has("praiseCount")) {
			item.mPraiseCount = json.getInt("praiseCount");
		}
		if (json.has("device")) {
			// The device arrives as a JSON string that is parsed a second time. An empty string is
			// skipped, and a malformed one is logged and leaves mDeviceInfo null without failing
			// the item.
			String deviceInfoStr = json.getString("device");
			if (!deviceInfoStr.equals("")) {
				try {
					item.mDeviceInfo = DeviceInfo.parseDeviceInfoFromSongFriendsJson(new JSONObject(deviceInfoStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(json.has("music_id")){
			// These getInt and getString calls are not caught, so a present key of the wrong type
			// throws JSONException to the caller.
			item.mAccompanyId = json.getInt("music_id");
		}
		if(json.has("charm")){
			item.mCoinsCount = json.getInt("charm");
		}
		if(json.has("flower")){
			item.mFlowersCount = json.getInt("flower");
		}
		if(json.has("type")){
			item.mType = json.getInt("type");
		}
		
		if (json.has("chorusCount")) {
			item.mChorusCount = json.getInt("chorusCount");
		}
		if (json.has("chorusLyric")) {
			item.mChorusLyric = json.getString("chorusLyric");
		}
		if (json.has("partner")) {
			// Errors here are caught locally, so a bad partner object leaves mPartnerUserInfo null
			// and mPartnerUid 0 while the rest still parses.
			try {
				item.mPartnerUserInfo = UserInfo.parseFromJson(json.getJSONObject("partner"));
				if(item.mPartnerUserInfo != null) {
					item.mPartnerUid = item.mPartnerUserInfo.uid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("chorus_id")){
			item.mChoursId = json.getInt("chorus_id");
		}
		if (json.has("privacy")) {
			item.mPrivacy = json.getInt("privacy");
		}
		if (json.has("userNick")) {
			item.userNick = json.getString("userNick");
		}
		if (json.has("userAvatar")) {
			item.userAvatar = json.getString("userAvatar");
		}
		if(json.has("shared_count")){
			item.sharedCount = json.getInt("shared_count");
		}
		return item;
	}
	
}
