/*
 * Parses the gift list reply into items and passes them to the activity, stopping the
 * pull-to-refresh indicator first.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftListResponseCallback implements ResultCallback {
	final GiftListActivity activity;
	GiftListResponseCallback(GiftListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int status, String content, int requestCode, Object object) {
		// Refreshing stops for every reply, success or not.
		activity.refreshLayout.setRefreshing(false);
		if (status == 200) {
			ArrayList<FriendsSongGiftItem> secondList = new ArrayList<>();
			try {
				JSONObject firstObj = new JSONObject(content);
				// Each element of response_data becomes one item, in server order.
				JSONArray secondArray = firstObj.getJSONArray("response_data");
				FriendsSongGiftItem secondItem = null;
				for (int i = 0; i < secondArray.length(); i++) {
					secondItem = FriendsSongGiftItem.parseFriendsSongGiftItemFromJson(secondArray
							.getJSONObject(i));
					secondList.add(secondItem);
				}
				// Reached only when every element parsed. A JSON error drops the whole list, and
				// onGiftsLoaded is not called at all.
				activity.onGiftsLoaded(true, secondList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A non-200 status reports failure with a null list.
			activity.onGiftsLoaded(false, null);
		}
	}
}
