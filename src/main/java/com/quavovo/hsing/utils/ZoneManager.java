/*
 * Fetches the zone hierarchy with the GetZoneList action, caches its response_data array as the
 * zone_list file in the download cache dir, and flattens it into a list of subzones for
 * ZoneListener callbacks. requestZoneList uses request code 1 and passes task as the tag. onResult
 * handles only that code and calls onZoneListFetched, while loadCachedZones parses the stored
 * array the same way and calls onZoneListLoaded. Both report the subzone count of zone 886 as
 * selectCount and that of the last other zone as elseCount.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneManager implements HttpHelper2.ResultCallback  {
	private static ZoneManager instance;
	private ArrayList<ZoneListener> listeners;

	private ZoneManager() {
		listeners = new ArrayList<ZoneManager.ZoneListener>();
	}

	public static ZoneManager getInstance() {
		if (null == instance) {
			synchronized (ZoneManager.class) {
				if (null == instance) {
					instance = new ZoneManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Duplicates are ignored, so each listener is called once per result.
	 */
	public void addListener(ZoneListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(ZoneListener l) {
		listeners.remove(l);
	}

	public void requestZoneList(int task) {
		RequestParams params = new RequestParams();
		params.put("action", "GetZoneList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this,
				1, task);
	}
	
	/**
	 * Returns whether at least one zone with a subzone array was parsed. Listeners are called even
	 * when the file is missing, with success false and an empty list.
	 */
	public boolean loadCachedZones(int task) {
		int selectCount = 0;
		int elseCount = 0;
		boolean success = false;
		File zones = new File(FileUtils.getDownloadCacheDir(), "zone_list");
		ArrayList<Zone> subzones = new ArrayList<Zone>();
		if (zones.exists()) {
			String zoneJasonStr = FileUtils.readFileToString(zones);
			try {
				JSONArray data = new JSONArray(zoneJasonStr);
				if (data != null) {
					// Only subzones go into the list, each naming its parent in mParentName. Zones
					// 886 with 5 subzones, 10 with 3 and 20 with 4 give 12 entries, selectCount 5
					// and elseCount 4, since each zone other than 886 overwrites elseCount.
					for (int i = 0; i < data.length(); i++) {
						Zone zone = new Zone();
						JSONObject zoneJson = (JSONObject)data.get(i);
						zone.id = zoneJson.getInt("id");
						zone.name = zoneJson.getString("name");
						zone.mIsParent = true;
						JSONArray subzoneJson = zoneJson.getJSONArray("subzone");
						if (subzoneJson != null ) {
							for (int j = 0; j < subzoneJson.length(); j++) {
								Zone subZone = new Zone();
								JSONObject subzoneObj = (JSONObject)subzoneJson.get(j);
								subZone.id = subzoneObj.getInt("id");
								subZone.name = subzoneObj.getString("name");
								subZone.mParentName = zone.name;
								subzones.add(subZone);
							}
							zone.mChildrenCount = subzoneJson.length();
							if(zone.id == 886){
								selectCount = zone.mChildrenCount;
							}else{
								elseCount = zone.mChildrenCount;
							}
							success = true;
						}
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		for (ZoneListener l : listeners ) {
			l.onZoneListLoaded(success, subzones, selectCount, elseCount, task);
		}
		return success;
	}

	@Override
	public void onResult(int statusCode, String content, int requestCode,
			Object task) {
		// A non-200 status, empty content or JSON that fails to parse leads to no listener call.
		if (statusCode == 200 && !TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				boolean success = JsonResponseUtils.isSuccess(json);
				ArrayList<Zone> subzones = new ArrayList<Zone>();
				int selectCount = 0;
				int elseCount = 0;
				switch (requestCode) {
				case 1:
					if (success) {
						JSONArray data = json.getJSONArray("response_data");
						// Only the array is stored, which is why loadCachedZones parses the file
						// as a JSONArray; an empty array leaves the previous file in place.
						String zoneJsonStr = data.toString();
						if (data != null && data.length() > 0) {
							File zones = new File(
									FileUtils.getDownloadCacheDir(),
									"zone_list");
							FileUtils.writeLine(zones, zoneJsonStr, false);
						}
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								Zone zone = new Zone();
								JSONObject zoneJson = (JSONObject)data.get(i);
								zone.id = zoneJson.getInt("id");
								zone.name = zoneJson.getString("name");
								zone.mIsParent = true;
								JSONArray subzoneJson = zoneJson.getJSONArray("subzone");
								if (subzoneJson != null ) {
									for (int j = 0; j < subzoneJson.length(); j++) {
										Zone subZone = new Zone();
										JSONObject subzoneObj = (JSONObject)subzoneJson.get(j);
										subZone.id = subzoneObj.getInt("id");
										subZone.name = subzoneObj.getString("name");
										subZone.mParentName = zone.name;
										subzones.add(subZone);
									}
									zone.mChildrenCount = subzoneJson.length();
									if(zone.id == 886){
										selectCount = zone.mChildrenCount;
									}else{
										elseCount = zone.mChildrenCount;
									}
								}
							}
						}
					}
					// Listeners are called for every reply to request code 1, a failed one
					// included, which arrives with an empty list and zero counts.
					for (ZoneListener l : listeners) {
						l.onZoneListFetched(success, subzones, selectCount, elseCount, (Integer) task);
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public interface ZoneListener {
		void onZoneListFetched(boolean success, ArrayList<Zone> zones, int selectCount, int elseCount, int task);
		void onZoneListLoaded(boolean success, ArrayList<Zone> zones, int selectCount, int elseCount, int task);
	}
}
