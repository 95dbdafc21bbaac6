/*
 * Handles the HTTP reply for an AchieveFragment's gift list: it stops if the activity is gone or
 * finishing, hides the loading view, shows a load-failed tip for any status other than 200, and
 * otherwise reveals the fragment's sections and parses the response array into
 * FriendsSongMenuGiftItem objects that it passes to onGiftsLoaded.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftListResponseHandler implements HttpHelper2.ResultCallback
{
	private final AchieveFragment fragment;

	GiftListResponseHandler(final AchieveFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onResult(final int statusCode, final String response, final int actionId, final Object requestMark) {
		// The request can return after the screen has closed, so no view is touched once the
		// activity is null or finishing.
		if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()) {
			return;
		}
		this.fragment.loadingView.hide();
		if (statusCode != 200) {
			this.fragment.noDataView.showLoadFailed();
			return;
		}
		this.fragment.singerSignLayout.setVisibility(View.VISIBLE);
		this.fragment.levelLayout.setVisibility(View.VISIBLE);
		this.fragment.loadingView.setVisibility(View.GONE);
		this.fragment.admireLayout.setVisibility(View.VISIBLE);
		this.fragment.giftLayout.setVisibility(View.VISIBLE);
		this.fragment.isRequesting = true;
		try {
			final JSONObject jsonObject = new JSONObject(response);
			// A reply that is not a success, or that has no response array, returns quietly after
			// the sections were already made visible; a JSONException is only printed.
			if (!JsonResponseUtils.isSuccess(jsonObject)) {
				return;
			}
			final JSONArray responseArray = JsonResponseUtils.getResponseArray(jsonObject);
			if (responseArray == null) {
				return;
			}
			final ArrayList<FriendsSongMenuGiftItem> list = new ArrayList<FriendsSongMenuGiftItem>();
			for (int i = 0; i < responseArray.length(); ++i) {
				// One item is parsed per array entry, in array order.
				list.add(FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(responseArray.getJSONObject(i)));
			}
			this.fragment.onGiftsLoaded(list);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
