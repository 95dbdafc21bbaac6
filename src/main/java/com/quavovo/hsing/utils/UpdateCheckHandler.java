/*
 * Handles the update-check response: it parses the body into AppUpdateManager.UpdateInfo, saves
 * the raw JSON in shared preferences, and posts the caller's event with its outcome flags set.
 */
package com.quavovo.hsing.utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.http.HttpHelper2;

class UpdateCheckHandler extends HttpHelper2.ResponseHandler {
	final AppUpdateManager updater;
	final EventDispatcher.Event callback;
	
	UpdateCheckHandler(AppUpdateManager manager, EventDispatcher.Event event) {
		updater = manager;
		callback = event;
	}
	
	@Override
	public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
		String json = new String(responseBody);
		AppLog.info("check update info", "update info : " + json);
		try {
			JSONObject response = new JSONObject(json);
			AppUpdateManager.UpdateInfo info = AppUpdateManager.parseUpdateInfo(response);
			// This runs only after parsing succeeds, so a body that fails to parse is never saved;
			// cacheHit marks a parsed result here.
			SharedPrefUtil.getInstance().setSavedUpdateInfo(json);
            callback.cacheHit = true;
			callback.response = info;
		} catch (JSONException e) {
			e.printStackTrace();
            callback.parseError = true;
		}
		// The event is posted on both the success and the parse-error path, so listeners tell them
		// apart by cacheHit and parseError.
		EventDispatcher.getInstance().post(callback);
	}
	
	@Override
	public void onFailureResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		callback.netInvalid = true;
		EventDispatcher.getInstance().post(callback);
	}
}
