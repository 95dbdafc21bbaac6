/*
 * Parses a JSON array string into a list of order entries, one per array element, filling only the
 * keys each element has.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicOrderItem {

    
	public int mMicOrderId;
	public int mSongId;
	public int mSongDuration;
	public int mUid;
	public String mInfo;
	
	/**
	 * Returns an empty list, not null, when the string is not valid JSON. A bad value partway
	 * through keeps the items added before it and drops the rest.
	 */
	public static ArrayList<MicOrderItem> parseMicOrderItem(String string){
		ArrayList<MicOrderItem> list = new ArrayList<MicOrderItem>();
		try {
			JSONArray array = new JSONArray(string);
			if (array != null) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					MicOrderItem item = new MicOrderItem();
					JSONObject object = (JSONObject) array.get(i);
					if(object.has("maixu_id")){
						item.mMicOrderId = object.getInt("maixu_id");
					}
					if (object.has("song_id")) {
						item.mSongId = object.getInt("song_id");
					}
					if (object.has("times")) {
						// The "times" value is what fills mSongDuration.
						item.mSongDuration = object.getInt("times");
					}
					if (object.has("uid")) {
						item.mUid = object.getInt("uid");
					}
					if (object.has("info")) {
						item.mInfo = object.getString("info");
					}
					
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
		
	}

}
