/*
 * Parses a notice from JSON into a flat message record. Top-level keys fill uid, type, time and
 * name. The "info" string is then parsed as a second JSON object whose keys fill the song, gift,
 * comment and answer fields. A "subtype" word inside info is mapped to a numeric subtype and can
 * also replace the type.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {
	

	public int mId;
	public int mUid;
	public int mType;
	public long mTime;
	public int mSubType;
	public String mName;
	public String mBody;
	public String mGift;
	public String mSong;
	public String mAuthor;
	public int mSongId;
	public String mComment;
	public String mAnswer;
	public String mCover;
	public int mAnswerId;
	public boolean mIsRead;
	public int mAnswerUid;
	public String mAnswerNick;
	
	public MessageItem(){
		
	}
	
	/**
	 * Never returns null and never throws: any JSONException ends parsing silently, and the item
	 * keeps whatever fields were already filled. mId and mIsRead are not set here.
	 */
	public static MessageItem parseNoticeItemFromJson(JSONObject object){
		
		MessageItem item = new MessageItem();
		
		try {
			if(object.has("uid")){
				item.mUid = object.getInt("uid");
			}
			if(object.has("type")){
				item.mType = object.getInt("type");
			}
			if(object.has("timestamp")){
				item.mTime = object.getLong("timestamp");
			}
			if(object.has("name")){
				item.mName = object.getString("name");
			}
			if(object.has("info")){
				// "info" holds a nested JSON object as a string
				String string = object.getString("info");
				
				JSONObject strObj = new JSONObject(string);
				
				// A name inside info overrides the top-level name read above.
				if(strObj.has("name")){
					item.mName = strObj.getString("name");
				}
				if(strObj.has("body")){
					item.mBody = strObj.getString("body");
				}
				if(strObj.has("gift")){
					item.mGift = strObj.getString("gift");
				}
				
				if(strObj.has("song")){
					item.mSong = strObj.getString("song");
				}
				if(strObj.has("author")){
					item.mAuthor = strObj.getString("author");
				}
				if(strObj.has("song_id")){
					item.mSongId = strObj.getInt("song_id");
				}
				if(strObj.has("comment")){
					item.mComment = strObj.getString("comment");
				}
				
				if(strObj.has("answer")){
					item.mAnswer = strObj.getString("answer");
				}
				if(strObj.has("answer_uid")){
					item.mAnswerUid = strObj.getInt("answer_uid");
				}
				if(strObj.has("answer_nick")){
					item.mAnswerNick = strObj.getString("answer_nick");
				}
				if(strObj.has("cover")){
					item.mCover = strObj.getString("cover");
				}
				if(strObj.has("answer_id")){
					item.mAnswerId = strObj.getInt("answer_id");
				}
				
				// Only three words are recognised. "praise" sets subtype 1031 and keeps the
				// top-level type; "focus" forces type 97 with subtype 1032; "chorus" forces type
				// 96 with subtype 1033. Any other word leaves both unchanged.
				if(strObj.has("subtype")){
					String temp = strObj.getString("subtype");
					if (temp != null) {
						if (temp.equals("praise")) {
							item.mSubType = 1031;
						}else if(temp.equals("focus")){
							item.mType = 97;
							item.mSubType = 1032;
						}else if(temp.equals("chorus")){
							item.mType = 96;
							item.mSubType = 1033;
						}
					}
				}
				
				
			}
		} catch (JSONException e) {
		}
		
		return item;
		
	}

}
