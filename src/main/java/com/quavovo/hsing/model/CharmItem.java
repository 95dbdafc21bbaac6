/*
 * Builds a charm ranking row: the user fields come from the JSON object itself, the shown value
 * from "charmRankingValue", and the label from the charm_value string resource.
 */
package com.quavovo.hsing.model;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CharmItem extends CharmUserItem {
	
	public static CharmItem parseFromJson(JSONObject json) {
		CharmItem item = new CharmItem();
		try {
			item.mUserInfo = UserInfo.parseFromJson(json);
			if (json.has("charmRankingValue")) {
				item.mValue = json.getInt("charmRankingValue");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	@Override
	public String getItemValueText() {
		return HSingApplication.getInstance().getString(R.string.charm_value);
	}
}
