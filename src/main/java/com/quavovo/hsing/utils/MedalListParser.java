/*
 * Parses a medal list reply and splits the medals into those the user owns and those not owned,
 * handing both lists to the callback. Only resCode 200 reaches the callback. A response_status
 * that carries a code, or a JSON error partway through, still calls back with whatever was
 * collected so far, possibly two empty lists.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MedalListParser implements HttpHelper2.ResultCallback {
	final MedalViews.MedalListCallback callback;

	MedalListParser(MedalViews.MedalListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(int resCode, String response, int dataSource,
			Object bindData) {
		if (resCode == 200) {
            ArrayList<Medal> hasListTmp = new ArrayList<Medal>(); 
            ArrayList<Medal> notHasListTmp = new ArrayList<Medal>(); 
			try {
				JSONObject jsonobj = new JSONObject(response);
				JSONObject resStatus = jsonobj.getJSONObject("response_status");
				if (!resStatus.has("code")) {
					JSONArray array = jsonobj.getJSONArray("response_data");
					if(array != null){
						int len = array.length();
						for (int i = 0; i < len; i++) {
							Medal medal = Medal.parseToMedals((JSONObject) array.get(i));
							// mHasOwn decides which of the two lists receives the medal.
							if (medal.mHasOwn) {
								hasListTmp.add(medal);
							} else {
								notHasListTmp.add(medal);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (callback != null){
				callback.onMedalsLoaded(hasListTmp, notHasListTmp);
			}
		}
	}
}
