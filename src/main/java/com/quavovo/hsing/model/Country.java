/*
 * A country name with a numeric code.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Serializable {

	public String name;
	public int code;

	public Country() {
	}

	public Country(String name, int code) {
		super();
		this.name = name;
		this.code = code;
	}

	public static Country parseCountryFromJson(JSONObject json) throws JSONException {
		Country country = new Country();
		country.name = json.getString("country");
		// The first character of "code" is dropped before parsing, so "+86" gives 86; a rest that
		// is not numeric throws NumberFormatException rather than JSONException.
		country.code = Integer.valueOf(json.getString("code").substring(1));
		return country;
	}
}
