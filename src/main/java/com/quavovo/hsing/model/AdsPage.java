/*
 * Holds one advertisement page and converts lists of them to and from a JSON array string.
 * parseAdPagesFromJson walks the array through parseAdFromJson, and toJsonArrayString walks the
 * list through toJsonObject. The writer uses the same eight keys the parser reads, so a list
 * written out and read back keeps its values.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPage implements Serializable {

	public int id ;

	public String name ;

	public String image ;

	public String link ;

	public long starttime ;

	public long endtime;
	
	public int showtime;

	public boolean show ;



	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean getShow() {
		return show;
	}

	/**
	 * Takes an int flag where only 1 gives true and any other value gives false; the JSON parser
	 * does not use this setter and reads "show" as a boolean.
	 */
	public void setShow(int show) {
		this.show = show == 1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Each key is optional, and an absent key leaves the field at 0, null or false; a key present
	 * with the wrong type throws JSONException to the caller.
	 */
	public static AdsPage parseAdFromJson(JSONObject json) throws JSONException {
		AdsPage adsPage = new AdsPage();
		if (json.has("id")) {
			adsPage.setId(json.getInt("id"));
		}
		if (json.has("name")) {
			adsPage.setName(json.getString("name"));
		}
		if (json.has("image")) {
			adsPage.setImage(json.getString("image"));
		}
		if (json.has("link")) {
			adsPage.setLink(json.getString("link"));
		}
		if (json.has("starttime")) {
			adsPage.setStarttime(json.getLong("starttime"));
		}
		if (json.has("endtime")) {
			adsPage.setEndtime(json.getLong("endtime"));
		}
		if (json.has("showtime")) {
			adsPage.showtime = json.getInt("showtime");
		}
		if (json.has("show")) {
			adsPage.show = json.getBoolean("show");
		}
		return adsPage;
	}
	

	/**
	 * A JSONException stops the loop and the list built so far is returned, which is empty if the
	 * string is not a JSON array; the result is never null.
	 */
	public static ArrayList<AdsPage> parseAdPagesFromJson(String jsonString) {
		ArrayList<AdsPage> adPages = new ArrayList<AdsPage>();
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				adPages.add(parseAdFromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adPages;
	}


	/**
	 * A null name, image or link given to JSONObject.put removes that key instead of storing null,
	 * so the parser later leaves those fields null.
	 */
	public static JSONObject toJsonObject(AdsPage ad) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", ad.getId());
			json.put("name", ad.getName());
			json.put("image", ad.getImage());
			json.put("link", ad.getLink());
			json.put("starttime", ad.getStarttime());
			json.put("endtime", ad.getEndtime());
			json.put("showtime", ad.showtime);
			json.put("show", ad.getShow());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String toJsonArrayString(ArrayList<AdsPage> ads) {
		JSONArray jsonArray = new JSONArray();
		for (AdsPage ad : ads) {
			jsonArray.put(toJsonObject(ad));
		}
		return jsonArray.toString();
	}
}
