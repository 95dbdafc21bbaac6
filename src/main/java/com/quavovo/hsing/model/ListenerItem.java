/*
 * One listen record: uid, listen time, song id and song name, all kept as strings, plus a
 * UserInfo. parseListenerFromJson reads each key only when it is present and leaves absent ones
 * null. It always returns a new item rather than null.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerItem{

	private String uid;
	private String listen_time;
	private String songid;
	private String songname;
	private UserInfo userinfo;
	
	public static ListenerItem parseListenerFromJson(JSONObject json)
			throws JSONException {
		ListenerItem item = new ListenerItem();

		if (json.has("uid"))
			item.uid = json.getString("uid");
		if (json.has("listen_time"))
			item.listen_time = json.getString("listen_time");
		if (json.has("songid"))
			item.songid = json.getString("songid");
		if (json.has("songname"))
			item.songname = json.getString("songname");
		// If userinfo is present but is not a JSON object, getJSONObject throws JSONException,
		// which propagates to the caller.
		if (json.has("userinfo")) {
			JSONObject joUserInfo = json.getJSONObject("userinfo");
			if (null != joUserInfo) {
				item.userinfo = UserInfo.parseFromJson(joUserInfo);
			}
		}
		return item;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getListen_time() {
		return listen_time;
	}
	public void setListen_time(String listen_time) {
		this.listen_time = listen_time;
	}
	public String getSongid() {
		return songid;
	}
	public void setSongid(String songid) {
		this.songid = songid;
	}
	public String getSongname() {
		return songname;
	}
	public void setSongname(String songname) {
		this.songname = songname;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
