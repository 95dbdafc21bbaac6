/*
 * Requests the server's activity list for the signed-in user and turns the JSON reply into Banner
 * objects. fetchActivityList sends a GET to the index URL and hands the reply to
 * BannerResponseHandler along with an Event that carries the caller's event id. parseBanners reads
 * the "response_data" array of such a reply. postActivityEvent queues an IntArgsTask with the same
 * three arguments on the long-task executor.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListUtils {
	public static void postActivityEvent(int kind,int type,int eventId) {
		TaskExecutors.getInstance().executeLong(new IntArgsTask(kind, type, eventId));
	}
	public static void fetchActivityList(int kind,int type,int eventId) {
		// A uid of 0 is the value LogoutHelper sets on logout, so nothing is requested while no
		// user is signed in.
		if (HSingApplication.getInstance().getUid()==0) {
			return;
		}
		Event event = new Event(eventId);
		event.cacheHit = false;
		RequestParams params = new RequestParams();
		params.put("action", "GetActivityList");
		params.put("kind", kind);
		params.put("type", type);
		params.put("uid",""+ HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, new BannerResponseHandler(event), 0, null);
	}
	public static ArrayList<Banner> parseBanners(String response) throws JSONException {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		JSONObject object = new JSONObject(response);
		// getJSONArray throws JSONException when the key is missing, and optJSONObject gives null
		// for any entry that is not an object.
		JSONArray record = object.getJSONArray("response_data");
		for (int i = 0; i < record.length(); i++) {
			JSONObject object2 = record.optJSONObject(i);
			Banner banner = Banner.parseBannerItem(object2);
			banners.add(banner);
		}
		return banners;
	}
}
