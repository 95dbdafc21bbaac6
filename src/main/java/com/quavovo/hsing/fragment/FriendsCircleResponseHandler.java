/*
 * Turns a friends-circle HTTP reply into flags on the Event it was built with, then posts that
 * event through EventDispatcher on both success and failure. Each entry in the "user" array is
 * parsed and cached through UserInfoManager in a SparseArray keyed by uid. Each "song" entry is
 * then parsed and linked to its poster through mUid. The subscriber reads the outcome from
 * cacheHit with response, success, parseError or netInvalid.
 */
package com.quavovo.hsing.fragment;

import android.util.SparseArray;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友圈回调
 */

final class FriendsCircleResponseHandler  extends HttpHelper2.ResponseHandler {

    final EventDispatcher.Event result;

    FriendsCircleResponseHandler(EventDispatcher.Event result) {
        this.result = result;
    }

    @Override
    public void onSuccessResult(int statusCode, Header[] headers, byte[] response) {
        // This decodes the bytes with the platform's default charset.
        String content = new String(response);
        try {
            // A reply without "response_data" throws here, so it is reported as parseError with
            // nothing cached.
            JSONObject responseData = new JSONObject(content).getJSONObject("response_data");
            SparseArray<UserInfo> sparseArray = new SparseArray<>();
            if (responseData.has("user")) {
                JSONArray userArray = responseData.getJSONArray("user");
                if (userArray.length() > 0) {
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject userJsonObject = userArray.getJSONObject(i);
                        UserInfo userInfo = UserInfo.parseFromJson(userJsonObject);
                        // If two user entries share a uid, the later one replaces the earlier.
                        sparseArray.put(userInfo.uid, userInfo);
                    }
                    UserInfoManager.getInstance().cacheUsers(sparseArray);
                }
            }

            if(responseData.has("song")) {
                JSONArray songArray = responseData.getJSONArray("song");
                if(songArray.length() > 0) {
                    List<SongFriendsCircleItem> items = new ArrayList<>();
                    for (int i = 0; i < songArray.length(); i++) {
                        JSONObject songJsonObject = songArray.getJSONObject(i);
                        SongFriendsCircleItem song= SongFriendsCircleItem.parseSongFriendsItemFromJson(songJsonObject);
                        if(song != null) {
                            // A song whose mUid has no matching user entry gets a null mUserInfo.
                            song.mUserInfo = sparseArray.get(song.mUid);
                            items.add(song);
                        }
                    }

                    // When every song entry parses to null, or the reply has no "song" key, no
                    // outcome flag is set and the event is posted bare.
                    if(items.size() > 0) {
                        result.cacheHit=true;
                        result.response = items;
                    }
                } else {
                    // success here means only that the song array was present but empty.
                    result.success = true;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Users parsed before the failure stay cached, and flags already set stay on the
            // event.
            result.parseError = true;
        }

        EventDispatcher.getInstance().post(result);
    }

    @Override
    public void onFailureResult(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Every transport failure is reported only as netInvalid. The status and body are not
        // passed on.
        result.netInvalid = true;
        EventDispatcher.getInstance().post(result);
    }
}
