/*
 * Requests a user's songs for a given songId and type, asking for 20 items, and posts the outcome
 * as one Event whose id the caller chooses. load sends a GetMySong POST. MySongCallback either
 * posts a network failure directly or hands the body to MySongResponseParser through
 * TaskExecutors.executeShort. The parser turns response_data into SongFriendsCircleItem objects
 * and mirrors the list into UserWorksDao when songId is 0. It then sets flags on the shared result
 * and posts it.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.UserWorksDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySongRequest {
	private Event result;
	/**
	 * A songId of 0 is the only case in which the parser writes to or clears UserWorksDao.
	 */
	private int uid, type, songId;

    public MySongRequest(int uid, int songId, int eventId, int type) {
		this.uid=uid;
		this.type=type;
		this.songId=songId;
		result = new Event(eventId);
		result.payload=uid;
	}

    public void load(){
        RequestParams params = new RequestParams();
        params.put("action", "GetMySong");
        params.put("uid", uid);
        params.put("songId", songId);
        params.put("qty", 20);
        params.put("selfUid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", type);
        HttpHelper2.requestAsync(ApiUrls.indexUrl,HttpHelper2.HttpMethod.POST,params, null, 0, 0,
                null, new MySongCallback());
    }

    private class MySongCallback extends HttpHelper2.ResponseHandler{
        @Override
        public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
            // Parsing runs as a separate short task rather than inside the HTTP callback.
            TaskExecutors.getInstance().executeShort(new MySongResponseParser(bytes));
        }

        @Override
        public void onFailureResult(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // On failure the same result object is posted with netInvalid set; no parsing or
            // database work happens.
            result.netInvalid =true;
            EventDispatcher.getInstance().post(result);
        }
    }

    private class MySongResponseParser implements Runnable{
        private byte[] data;

        public MySongResponseParser(byte[] b){
            data = b;
        }
        @Override
        public void run() {
            String jsonStr = new String(data);
            // Cleared first; only a non-empty parsed list sets it again, so here it means items
            // came back.
            result.cacheHit = false;
            try {
                JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("response_data");
                if(jsonArray.length() > 0){
                    ArrayList<SongFriendsCircleItem> mySongList = new ArrayList<SongFriendsCircleItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SongFriendsCircleItem mySongItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonArray.getJSONObject(i));
                        // Items the model parser rejects (null) are skipped, so the list can be
                        // shorter than the array.
                        if (mySongItem != null) {
                            mySongList.add(mySongItem);
                        }
                    }
                    
                    if(mySongList.size() > 0){
                    	result.cacheHit = true;
                    	result.response = mySongList;
                    	// request holds the raw entry count, not the kept count: 20 entries with 2
                    	// rejected give request 20 and an 18-item response.
                    	result.request = jsonArray.length();
                        if(songId==0) {
                            UserWorksDao.getInstance(HSingApplication.getInstance()).replaceAllForUser(uid, mySongList,type);
                        }
                    }
                }else{
                    // An empty array with songId 0 clears the local works of this user and type
                    // and marks success; with any other songId only tag is set.
                    if(songId==0) {
                        result.success = true;
                        UserWorksDao.getInstance(HSingApplication.getInstance()).deleteByUser(uid,type);
                    }else{
                        result.tag=true;
                    }
                }
            } catch (JSONException e) {
                // A parse error still posts the result, with parseError set and response left as
                // it was.
                e.printStackTrace();
                result.parseError=true;
            }
            EventDispatcher.getInstance().post(result);
        }
    }
}
