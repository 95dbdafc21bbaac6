/*
 * Song subclass adding a chorus count and a user uid, filled from a chorus JSON object.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecomChorusSong extends Song{
	
	private int mChorusTimes;
	
	private int mUserUid;
	
	public int getChorusTimes(){
		return mChorusTimes;
	}
	
	public void setChorusTimes(int times){
		mChorusTimes=times;
	}
	
	public int getUserUid(){
		return mUserUid;
	}
	
	public void setUserUid(int uid){
		mUserUid=uid;
	}
	
	/**
	 * Reuses Song's reflective parser with this class, so the returned object is a
	 * RecomChorusSong. It then overlays the "user" object's nick as singer and its uid. The type,
	 * size and chorusCount keys use opt getters, so missing keys give 0. The type read here
	 * replaces the TYPE_OTHERS set by the base parser. Returns null if the instance could not be
	 * created.
	 */
	public static RecomChorusSong parseChorusSong(JSONObject jsonObj) throws JSONException{
		RecomChorusSong chorusSong=null;
		try {
			chorusSong =(RecomChorusSong) parseSongFromSongFriendsJson(jsonObj,Class.forName("com.quavovo.hsing.model.RecomChorusSong"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(chorusSong==null){
			return null;
		}
		JSONObject userObj=jsonObj.optJSONObject("user");
		if(userObj!=null){
			chorusSong.setSinger(userObj.optString("nick"));
			chorusSong.setUserUid(userObj.optInt("uid"));
		}
		
		chorusSong.setType(jsonObj.optInt("type"));
		chorusSong.setSongSize(jsonObj.optLong("size"));
		chorusSong.setChorusTimes(jsonObj.optInt("chorusCount"));
		return chorusSong;
	}
}
