/*
 * Holds one clan message. Only type and timestamp sit at the top level; the other fields come from
 * a JSON object stored as a string under "info".
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanMsgItem {
	public int mId;
	public int mUid;
	public int mType;
	public int mSubType;
	public String mBody;
	public String mName;
	public String mHeadImg;
	public String mClanName;
	public int mClanId;
	public long mTime;//消息时间
	public boolean mIsRead;//是否已读
	public String mReason;//拒绝的理由
	public String mAnswer;//家族长的回复

	public ClanMsgItem() {

	}

	/**
	 * Any JSONException, including unparsable info text, is swallowed, and the item comes back
	 * with the fields read so far; mId and mIsRead are never set here.
	 */
	public static ClanMsgItem parseFromJson(JSONObject json) {
		ClanMsgItem item = new ClanMsgItem();
		try {
			if (json.has("type")) {
				item.mType = json.getInt("type");
			}
			if (json.has("timestamp")) {
				item.mTime = json.getLong("timestamp");
			}
			if (json.has("info")) {
				String info = json.getString("info");
				// "info" holds JSON text, so it is parsed again and replaces json for the
				// remaining reads.
				json = new JSONObject(info);
				if (json.has("uid")) {
					item.mUid = json.getInt("uid");
				}
				if (json.has("name")) {
					item.mName = json.getString("name");
				}
				if (json.has("body")) {
					item.mBody = json.getString("body");
				}

				if (json.has("subtype")) {
					item.mSubType = json.getInt("subtype");
				}


				if (json.has("head_img")) {
					item.mHeadImg = json.getString("head_img");
				}
				if (json.has("clan_name")) {
					item.mClanName = json.getString("clan_name");
				}
				if (json.has("clan_id")) {
					item.mClanId = json.getInt("clan_id");
				}
				if (json.has("reason")) {
					item.mReason = json.getString("reason");
				}
				if (json.has("answer")) {
					item.mAnswer = json.getString("answer");
				}
			}
		} catch (JSONException e) {
		
		}
		return item;
	}

}
