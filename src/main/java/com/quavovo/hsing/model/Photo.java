/*
 * Serializable photo record built from JSON by parseJson.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable{
	public int id;
	public int uid;
	public String path;
	public long delete_at;
	public long create_at;
	public long modify;
	public boolean isSelect;
	
	/**
	 * Unlike the other parsers here, this one lets JSONException propagate. Timestamps are scaled
	 * by 1000, so a create_at of 1600 becomes 1600000. modify and isSelect are never set by it.
	 */
	public static Photo parseJson(JSONObject object) throws JSONException{
		Photo photo = new Photo();
		if(object.has("id")){
			photo.id = object.getInt("id");
		}
		if(object.has("uid")){
			photo.uid = object.getInt("uid");
		}
		if(object.has("path")){
			photo.path = object.getString("path");
		}
		if(object.has("delete_at")){
			photo.delete_at = object.getLong("delete_at")*1000;
		}
		if(object.has("create_at")){
			photo.create_at = object.getLong("create_at")*1000;
		}
		return photo;
	}
}
