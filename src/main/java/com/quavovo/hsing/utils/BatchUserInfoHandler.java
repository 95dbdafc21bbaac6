/*
 * Parses a batch user-info response, storing each user through UserInfoManager.saveUserInfo and
 * appending it to a list owned by the caller, which reads that list after the request. A failed
 * request leaves the list unchanged.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchUserInfoHandler extends HttpHelper2.ResponseHandler {
	final UserInfoManager manager;
	final ArrayList list;
	
	BatchUserInfoHandler(UserInfoManager manager, boolean block, ArrayList result) {
		super(block);
		this.manager = manager;
		this.list = result;
	}
	
	@Override
	public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
		String json = new String(responseBody);
		try {
			// The body must be an object whose response_data is an array; otherwise a
			// JSONException ends parsing, and users already added stay in the list.
			JSONArray users = new JSONObject(json)
					.getJSONArray("response_data");
			for (int j = 0; j < users.length(); j++) {
				JSONObject userJson = users.optJSONObject(j);
				if (userJson != null) {
					UserInfo info = UserInfo
							.parseFromJson(userJson);
					manager.saveUserInfo(info);
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailureResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		
	}
}
