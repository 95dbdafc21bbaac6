/*
 * Builds a contribution ranking row: the user fields come from the JSON object itself and the
 * value from the key "contirbuteRankingValue", read exactly as spelled; a JSONException is printed
 * and leaves the item partly filled.
 */
package com.quavovo.hsing.model;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributionItem extends CharmUserItem {
	
	public static ContributionItem parseFromJson(JSONObject json) {
		ContributionItem item = new ContributionItem();
		try {
			item.mUserInfo = UserInfo.parseFromJson(json);
			if (json.has("contirbuteRankingValue")) {
				item.mValue = json.getInt("contirbuteRankingValue");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	@Override
	public String getItemValueText() {
		return HSingApplication.getInstance().getString(R.string.contribution_value);
	}
}
