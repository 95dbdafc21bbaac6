/*
 * Fills an EventDispatcher.Event with the outcome of a song-info request and posts it through
 * EventDispatcher. Success parses response_data into a Song and sets cacheHit and response. Bad
 * JSON sets parseError, and a network failure sets netInvalid. The same event object is posted
 * exactly once in each case.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SongFetchHandler extends HttpHelper2.ResponseHandler {
    final EventDispatcher.Event activity;

    SongFetchHandler(EventDispatcher.Event activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessResult(int statusCode, Header[] headers,
                                byte[] responseBody) {
        String response = new String(responseBody);
        try {
            JSONObject resObj = new JSONObject(response);
            Song song = Song.parseToSong(resObj.getJSONObject("response_data"));
            // Set only after parsing succeeds, so a parse error leaves cacheHit and response
            // untouched.
            activity.cacheHit = true;
            activity.response = song;
        } catch (JSONException e) {
            e.printStackTrace();
            activity.parseError = true;
        }
        EventDispatcher.getInstance().post(activity);
    }

    @Override
    public void onFailureResult(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {
        activity.netInvalid = true;
        EventDispatcher.getInstance().post(activity);
    }
}
