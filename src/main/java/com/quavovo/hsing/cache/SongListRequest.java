/*
 * Fetches one of several song lists chosen by the event id, posts the outcome as that event, and
 * keeps the raw JSON as a file in the download directory. load maps the id to a server action and
 * a cache file name. SongListCallback either posts a network failure or passes the body to
 * SongListResponseParser through TaskExecutors.executeShort. The parser decodes the bytes as UTF-8
 * and caches the users in UserInfoManager. It attaches each song's author from that same batch and
 * posts the list with cacheHit set when any song parsed.
 */
package com.quavovo.hsing.cache;

import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ZoneNames;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListRequest {
    private Event result;
    /**
     * Both are set by load and read by the parser to name the cache file; they stay null if load
     * returns before the request.
     */
    private String action, cacheName;
    public SongListRequest(int eventId) {
        result = new Event(eventId);
    }

    public void load(){
        RequestParams params = new RequestParams();

        // Ids other than these five return before any request, so no event is ever posted for
        // them.
        switch (result.id){
            case 502:
                action = "Recommend";
                cacheName = "recommend";
                break;
            case 504:
                action = "NewMusic";
                cacheName = "new_song";
                break;
            case 508:
                action = "GetGoldenMelodyList";
                cacheName = "official_song";
                break;
            case 510:
                action = "GetChorusRanking";
                cacheName = "chorus_song";
                break;
            case 506:
                action = "GetWeekHotRanking";
                // The saved rank area falls back to the current zone name; it is sent to the
                // server, posted as payload and used in the cache path, e.g. area A gives
                // <download dir>/area/area_song_A.
                String area = AppPrefs.getInstance().getString2("key_rank_area_name", ZoneNames.getCurrentZoneName());
                cacheName = "area/area_song_" + area;
                params.put("area", area);
                result.payload = area;
                break;
            default:
                return;
        }
        params.put("action", action);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,
                null, 0, 0, null, new SongListCallback());
    }

    private class SongListCallback extends HttpHelper2.ResponseHandler{
        @Override
        public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
            TaskExecutors.getInstance().executeShort(new SongListResponseParser(bytes));
        }

        @Override
        public void onFailureResult(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            result.netInvalid = true;
            EventDispatcher.getInstance().post(result);
        }
    }

    private class SongListResponseParser implements Runnable{
        private byte[] data;

        public SongListResponseParser(byte[] data){
            this.data = data;
        }
        @Override
        public void run() {
            ByteArrayInputStream bais = null;
            BufferedReader reader = null;
            // All flags and the response are cleared first, so each parse reports only its own
            // outcome.
            result.parseError = false;
            result.cacheHit = false;
            result.netInvalid = false;
            result.success = false;
            result.response = null;
            StringBuilder builder = new StringBuilder();
            String line;
            try
            {
                bais = new ByteArrayInputStream(data);
                reader = new BufferedReader(new InputStreamReader(bais,
                        "UTF-8"));
                // readLine drops line breaks, so lines are joined with no separator; JSON text
                // survives this because a line break inside a JSON string must be escaped.
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
            } catch (UnsupportedEncodingException e1)
            {
                // This handler sits before the IOException one because
                // UnsupportedEncodingException is its subclass; in the other order this catch
                // would be unreachable and fail to compile.
                e1.printStackTrace();
                result.parseError = true;
            } catch (IOException e)
            {
                e.printStackTrace();
                result.parseError = true;
            } finally
            {
                try
                {
                    if (reader != null) {
                        reader.close();
                    }
                    if (bais != null) {
                        bais.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A read failure posts at once, with parseError set and no JSON parsed.
            if (result.parseError) {
                EventDispatcher.getInstance().post(result);
            }else {
                String jsonStr = builder.toString() ;

                try {
                    // response_data must be an object holding optional user and song arrays; if it
                    // is missing, the exception is reported as parseError.
                    JSONObject json = new JSONObject(jsonStr).getJSONObject("response_data");
                    SongFriendsCircleItem item;
                    SparseArray<UserInfo> users = new SparseArray<UserInfo>();
                    if (json.has("user")) {
                        JSONArray jsonArray = json.getJSONArray("user");
                        for(int i = 0; i < jsonArray.length(); i++){
                            UserInfo userInfo = UserInfo.parseFromJson(jsonArray.getJSONObject(i));
                            // Users are keyed by uid, so a duplicate uid keeps the last entry.
                            users.put(userInfo.uid, userInfo);
                        }
                        UserInfoManager.getInstance().cacheUsers(users);
                    }

                    // Without a song key neither cacheHit nor success is set, but the result is
                    // still posted.
                    if (json.has("song")) {
                        JSONArray jsonArray = json.getJSONArray("song");
                        ArrayList<SongFriendsCircleItem> list=null;
                        if (jsonArray.length() > 0) {
                            list = new ArrayList<SongFriendsCircleItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                item = SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonArray.getJSONObject(i));
                                if (item != null) {
                                    // Authors come only from this response's user array; a song
                                    // whose uid is absent there gets a null mUserInfo.
                                    item.mUserInfo = users.get(item.mUid);
                                    list.add(item);
                                }
                            }
                            // If every entry is rejected the list is empty: no flag is set and no
                            // file is written, yet the result is still posted.
                            if (list.size() > 0) {
                                result.cacheHit = true;
                                result.response = list;

                                // For event 502 this is <download dir>/recommend; mkdirs also
                                // creates the area subdirectory that event 506 needs.
                                String filePath = FileUtils.getDownloadDir() + "/" + cacheName;
                                File file = new File(filePath);
                                File dir = file.getParentFile();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                FileUtils.writeLine(file, jsonStr, false);
                            }
                        }else {
                            // An empty song array counts as success with no data.
                            result.success = true;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.parseError = true;
                }

                // Posted once on every path through the JSON step, including a JSON error.
                EventDispatcher.getInstance().post(result);
            }
        }
    }
}
