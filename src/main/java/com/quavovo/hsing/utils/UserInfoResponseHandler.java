/*
 * Handles a single-user GetUserInfo response. If response_status carries a code, the result is
 * reported as a failure; otherwise response_data is parsed, saved and passed to the callback as a
 * success, through notifyUserInfo so it lands on the main thread.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseHandler extends HttpHelper2.ResponseHandler {
	final UserInfoManager manager;
	final UserInfoManager.UserInfoCallback callback;
	final Object data;
	
	UserInfoResponseHandler(UserInfoManager manager, UserInfoManager.UserInfoCallback cb, Object d) {
		this.manager = manager;
		this.callback = cb;
		this.data = d;
	}
	
	@Override
	public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
		String responseString = new String(responseBody);
		try {
			JSONObject json = new JSONObject(responseString);
			if (json.getJSONObject("response_status").has("code")) {
				manager.notifyUserInfo(false, null, callback,
						data);
			} else {
				UserInfo user = UserInfo
						.parseFromJson(json.getJSONObject("response_data"));
				manager.saveUserInfo(user);
				manager.notifyUserInfo(true, user, callback,
						data);
			}
		} catch (JSONException e) {
			// A malformed body is only logged; the callback is not called in that case.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailureResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A network failure reports false with no user.
		manager.notifyUserInfo(false, null, callback, data);
	}
}
