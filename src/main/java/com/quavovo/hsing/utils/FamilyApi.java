/*
 * Static helpers that send family-search and hot-family requests to the index endpoint, and that
 * turn a reply into a list of Clan objects. The caller's callback receives the reply, with task
 * type 0 for search and 1 for hot families, and can pass it to parseClans.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyApi {

	/**
	 * Returns an empty list, never null, when the reply carries a status code or fails to parse.
	 */
	public static ArrayList<Clan> parseClans(String response){
		ArrayList<Clan> clans = new ArrayList<Clan>();
		try {
			JSONObject rootObj = new JSONObject(response);
			if(!rootObj.getJSONObject("response_status").has("code")){
				clans = new ArrayList<Clan>();
				JSONArray clanList = rootObj.getJSONArray("response_data");
				for(int i = 0; i < clanList.length(); i++){
					Clan clan = Clan.parseToClan((JSONObject) clanList.get(i));
					clans.add(clan);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clans;
	}
	
	public static void searchFamily(int pageIndex, String queryStr, HttpHelper2.ResultCallback callback){
		RequestParams params = new RequestParams();
		params.put("action", "searchFamily");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("str", queryStr);
		// Pages are fixed at 10 entries: pageIndex 3 requests ten entries starting from 30.
		params.put("from", pageIndex * 10);
		params.put("len", 10);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, callback, 0, null);
	}
	
	/**
	 * Unlike searchFamily, this lets the caller choose the offset and length directly.
	 */
	public static void loadHotFamily(int from, int len, HttpHelper2.ResultCallback callback){
		RequestParams params = new RequestParams();
		params.put("action", "getHotFamily");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("from", from);
		params.put("len", len);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, callback, 1, null);
	}
}
