/*
 * Sends one GET request asking the server to add a song to the current user's list, then reports
 * the outcome as an event. The constructor fixes the song id, description and privacy and primes
 * the event. submit() builds the request with the app's uid and token and passes this object as
 * the callback. onResult parses the JSON status and posts the event through EventDispatcher.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToMySongTask implements ResultCallback {

	// description
	private String description;
	// privacy
	private int privacy;
	// song_id
	private int songId;
	/**
	 * Event posted after a type 1 reply. Its payload carries the server code and starts at 0, so a
	 * reply without a code reads as 0.
	 */
	private Event result;
	
	public AddToMySongTask(int songId,
				String description, int privacy) {
		this.songId = songId;
		this.description = description;
		this.privacy = privacy;
		
		result = new Event(230);
		result.cacheHit = false;
		result.payload = 0;
	}
	
	public void submit() {
		RequestParams params = new RequestParams();
		params.put("action", "AddToMySong");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", songId);
		params.put("desc", description);
		params.put("privacy", privacy);
		
		// Type 1 tags this request, and onResult acts only on that type. The tag object is null.
		HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this, 1, null);
	}

	@Override
	public void onResult(int statusCode, String responseBody, int type,
			Object oTag) {
		// A non-200 reply returns here without posting, so listeners get no event for it.
		if (200 != statusCode) return;
		if (1 == type) {
			result.cacheHit = false;
			try {
				JSONObject json = new JSONObject(responseBody);
				JSONObject status = json.getJSONObject("response_status");
				// Set only once response_status parses, so a body without that object leaves
				// cacheHit false and sets parseError instead.
				result.cacheHit = true;
				if (status.has("code")) {
					int code = status.getInt("code");
					System.out.println("code:" + code);
					result.payload = code;
				}
				if (status.has("error")) {
					String error = status.getString("error");
					result.message = error;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.parseError = true;
			}
			EventDispatcher.getInstance().post(result);
		}
	}

}
