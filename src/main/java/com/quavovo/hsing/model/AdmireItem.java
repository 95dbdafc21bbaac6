/*
 * Builds a ranking row whose user fields and value both come from the same JSON object, with the
 * value read from "contribute"; a JSONException is printed and leaves the item partly filled.
 */
package com.quavovo.hsing.model;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmireItem extends CharmUserItem {

	public static AdmireItem parseFromJson(JSONObject json) {
		AdmireItem item = new AdmireItem();
		try {
			item.mUserInfo = UserInfo.parseFromJson(json);
			if (json.has("contribute")) {
				item.mValue = json.getInt("contribute");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	@Override
	public String getItemValueText() {
		return HSingApplication.getInstance().getString(R.string.admire_value);
	}
}
