/*
 * Question with an id, title and content parsed from JSON.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {

	public int id;
	public String title;
	public String content;
	
	/**
	 * Always returns an object; a wrong-typed value stops parsing and leaves the later fields at
	 * their defaults.
	 */
	public static Question parseJson(JSONObject object){
		Question question = new Question();
		try {
			if (object.has("id")) {
				question.id = object.getInt("id");
			}
			if (object.has("title")) {
				question.title = object.getString("title");
			}
			if (object.has("content")) {
				question.content = object.getString("content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return question;
	}
}
