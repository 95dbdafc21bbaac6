/*
 * Singleton that reports a song listen with a ListenSong request carrying the singer, the song,
 * and the current uid and token. When the reply parses and JsonResponseUtils.isSuccess accepts it,
 * EventDispatcher event 8001 is posted with cacheHit set. A failed or non-JSON reply posts
 * nothing.
 */
package com.quavovo.hsing.ui.songfriends;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListenReporter implements HttpHelper2.ResultCallback {
    /**
     * Passed as the request id to HttpHelper2 and matched again in onResult.
     */
    public static final int REQUEST_LISTEN_SONG = 1;

    private static SongListenReporter instance;

    private SongListenReporter() {

    }

    public static SongListenReporter getInstance() {
        if (instance == null) {
            synchronized (SongListenReporter.class) {
                if (instance == null) {
                    instance = new SongListenReporter();
                }
            }
        }
        return instance;
    }

    public void requestListenSong(int songId, int ownerUid) {
        RequestParams params = new RequestParams();
        params.put("action", "ListenSong");
        // The song owner's uid is sent as singerId.
        params.put("singerId", ownerUid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("songId", songId);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, REQUEST_LISTEN_SONG, null);
    }

    @Override
    public void onResult(int statusCode, String content, int requestId, Object tag) {
        // The status code is not checked; the body alone decides the result, and an unparseable
        // body counts as failure.
        boolean result = false;
        try {
            JSONObject resp = new JSONObject(content);
            result = JsonResponseUtils.isSuccess(resp);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        switch (requestId) {
            case REQUEST_LISTEN_SONG: {
                if (result) {
                    EventDispatcher.Event event = new EventDispatcher.Event(8001);
                    event.cacheHit = true;
                    EventDispatcher.getInstance().post(event);
                }
                break;
            }
            default:
                break;
        }
    }
}
