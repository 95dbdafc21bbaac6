/*
 * Requests song search results and hot search keywords through HttpHelper2 and parses their JSON
 * responses. Both requests go to ApiUrls.indexUrl with the current uid and token, and the response
 * text can be handed to the matching parse method.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongSearchApi {

    /**
     * Returns an empty list when the status object has a code key or the body does not parse. If
     * an entry fails partway through the array, the songs parsed before it are still returned.
     * Each song's download state is reset to 0.
     */
    public static ArrayList<Song> parseSongList(String content){
        ArrayList<Song> songList = new ArrayList<Song>();
        try {
            JSONObject jobj = new JSONObject(content);
            JSONObject jstatus = jobj.getJSONObject("response_status");
            if (!jstatus.has("code")) {
                songList = new ArrayList<Song>();
                JSONArray jsongs = jobj.getJSONObject("response_data")
                        .getJSONArray("list");
                final int length = jsongs.length();
                for(int i=0; i<length; i++){
                    JSONObject object = (JSONObject) jsongs.get(i);
                    Song song = Song.parseToSong(object);
                    song.setDownloadState(0);
                    songList.add(song);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return songList;
    }

    /**
     * Returns null unless response_status.error is an empty string. The array is sized from count,
     * not from the keywords array: entries without text stay null, and if count exceeds the array,
     * the JSONException is caught and the partly filled array is returned.
     */
    public static String[] parseKeywords(String content){
        String[] keywords = null;
        try {
            JSONObject jobj = new JSONObject(content);
            JSONObject jstatus = jobj.getJSONObject("response_status");
            if(jstatus.getString("error").isEmpty()){
                JSONObject data = jobj.getJSONObject("response_data");
                final int length = data.getInt("count");
                keywords = new String[length];
                JSONArray jwords = data.getJSONArray("keywords");
                for(int i=0; i<length; i++){
                    JSONObject object = (JSONObject) jwords.get(i);
                    if(object.has("text")){
                        keywords[i] = object.getString("text");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keywords;
    }

    /**
     * page is zero-based with 20 songs per page, so page 2 sends start=40 and length=20. The
     * request is tagged with type 2.
     */
    public static void searchSongs(int page, String keyword, HttpHelper2.ResultCallback callback){
        RequestParams params = new RequestParams();
        params.put("action", "MusicSearch");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("query", keyword);
        params.put("start", page*20);
        params.put("length", 20);

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET,
                params, callback, 2, null);
    }

    public static void fetchHotKeywords(HttpHelper2.ResultCallback callback){
        RequestParams params = new RequestParams();
        params.put("action", "GetHotSearchWord");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", 0);
        // Tagged with type 1, which differs from the 2 used by searchSongs.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET,
                params, callback,
                1, null);
    }
}
