package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game of the "GetGameList" answer. Its page ("intro_url") is what GameWebActivity shows.
 */
public class GameItem implements Serializable {

	public int mId;

	public String mName;

	public String mLink;

	/**
	 * Absent keys keep their defaults.
	 */
	public static GameItem parseGameItem(JSONObject json) throws JSONException {
		GameItem game = new GameItem();
		if (json.has("id")) {
			game.mId = json.getInt("id");
		}
		if (json.has("name")) {
			game.mName = json.getString("name");
		}
		if (json.has("intro_url")) {
			game.mLink = json.getString("intro_url");
		}
		return game;
	}
}
