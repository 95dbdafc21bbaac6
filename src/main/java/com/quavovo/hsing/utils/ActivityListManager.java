/*
 * Fetches activity banners from the server with the GetActivityList action, keeps the raw response
 * on disk for each subType, and parses its response_data array into Banner objects.
 * requestActivities sends subType as the request code and task as the tag. onResult gets both
 * back, writes the cache file named for that code and reports through onActivitiesFetched.
 * loadCachedActivities reads the same file and reports through onActivitiesLoaded, so a subType
 * has a cache only after a fetch returned a non-empty list.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ActivityListManager implements HttpHelper2.ResultCallback {
  private static ActivityListManager sInstance;
  public ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>();

  public static ActivityListManager getInstance() {
    if (sInstance == null) {
      synchronized (ActivityListManager.class) {
        if (sInstance == null) {
          sInstance = new ActivityListManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Null and an already registered listener are ignored, so each listener is called once per
   * result.
   */
  public void addListener(ActivityListener al) {
    if (al != null && !listeners.contains(al)) {
      listeners.add(al);
    }
  }

  public void removeListener(ActivityListener al) {
    listeners.remove(al);
  }

  public void loadCachedActivities(int kind, int subType, int task) {
    boolean success = false;
    ArrayList<Banner> activities = null;
    // This is the same file onResult writes: subType 3 reads activity_list_3 in the download cache
    // dir.
    File cache = new File(FileUtils.getDownloadCacheDir() + File.separator + "activity_list_" + subType);
    if (cache.exists()) {
      final String jsonContent = FileUtils.readFileToString(cache);
      try {
        activities = parseActivities(jsonContent);
        success = true;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // Listeners are called even when no cache exists or it fails to parse; then success is false
    // and activities is null.
    for (ActivityListener al : listeners) {
      al.onActivitiesLoaded(success, activities, task);
    }
  }

  public void requestActivities(int kind, int subType, int task) {
    final String action = "GetActivityList";
    RequestParams params = new RequestParams();
    params.put("action", action);
    params.put("kind", kind);
    params.put("type", subType);
    params.put("uid", "" + HSingApplication.getInstance().getUid());
    params.put("token", HSingApplication.getInstance().getToken());
    HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, subType, task);
  }
  
  @Override
  public void onResult(int statusCode, String content, int type, Object tag) {
    if (statusCode == 200) {
      ArrayList<Banner> activities = null;
      boolean success = false;

      try {
        activities = parseActivities(content);
        success = activities == null ? false : true;
        // Only a non-empty list replaces the cache, so an empty reply keeps the last good file.
        // The whole raw response is stored because parseActivities reads it back.
        if (!activities.isEmpty()) {
          final File activityCache = new File(FileUtils.getDownloadCacheDir() + File.separator + "activity_list_" + type);
          FileUtils.writeLine(activityCache, content, false);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      for (ActivityListener al : listeners) {
        al.onActivitiesFetched(success, activities, content, (Integer) tag);
      }
    }
  }

  /**
   * Throws JSONException when content is not a JSON object or has no response_data array; an entry
   * that is not an object reaches parseBannerItem as null.
   */
  public static ArrayList<Banner> parseActivities(String content) throws JSONException {
    final ArrayList<Banner> activities = new ArrayList<Banner>();

    JSONObject json = new JSONObject(content);
    final JSONArray dataJson = json.getJSONArray("response_data");
    for (int i = 0; i < dataJson.length(); i++) {
      activities.add(Banner.parseBannerItem(dataJson.optJSONObject(i)));
    }
    return activities;
  }

  public interface ActivityListener {
    void onActivitiesFetched(boolean success, ArrayList<Banner> database, String content, int task);

    void onActivitiesLoaded(boolean success, ArrayList<Banner> database, int task);
  }

}
