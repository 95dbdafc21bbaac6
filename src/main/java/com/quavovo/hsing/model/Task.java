/*
 * Holds one task read from JSON; parseTask maps text, price and total to mAction, mValue and
 * mDesc, and each key is required.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {
	public String mAction;
	public int mValue;
	public String mDesc;
	
	public static Task parseTask(JSONObject json) throws JSONException {
		Task task = new Task();
		task.mAction = json.getString("text");
		task.mValue = json.getInt("price");
		task.mDesc = json.getString("total");
		return task;
	}
}
