/*
 * Changes a song's description or privacy on the server and mirrors the change onto the local feed
 * item. The action type picks the event codes: 1 edits the description (result 220, notice 221),
 * and 2 sets privacy to 0 (result 222, notice 223). execute() posts the request. The success bytes
 * are parsed on a short-task executor, which updates the item, posts the notice, caches the item
 * and then posts the result. A network failure posts the result at once with netInvalid set.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.SongFeedCache;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.quavovo.hsing.cache.SongModifyTask.java
 */
public class SongModifyTask {
    private int actionType;
    private Event resultEvent;
    private Object actionValue;
    private Object songItem;

    /**
     * item must be a SongFriendsCircleItem, because both execute and the result handler cast it.
     * For type 1, value must be a String.
     */
    public SongModifyTask(int type, Object value, Object item) {
        actionType = type;
        actionValue = value;
        songItem = item;
        switch (actionType) {
            case 1:
                resultEvent = new Event(220);
                break;
            case 2:
                resultEvent = new Event(222);
                break;
        }
        resultEvent.cacheHit = false;
        resultEvent.payload = actionType;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "ModifySong");
        // The song id is read from the item, so the item alone decides which song is changed.
        params.put("sid", ((SongFriendsCircleItem) songItem).mSong.getSongId());
        switch (actionType) {
            case 1:
                params.put("desc", actionValue.toString());
                break;
            case 2:
                // Privacy is always sent as 0, whatever value holds.
                params.put("privacy", 0);
                break;
            default:
                break;
        }

        HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, null,
                0, 0, null, new ModifyResponseHandler());
    }

    private class ModifyResultRunnable implements Runnable {
        private byte[] datas;

        public ModifyResultRunnable(byte[] datas) {
            this.datas = datas;
        }

        @Override
        public void run() {
            String response = new String(datas);
            resultEvent.cacheHit = false;
            try {
                JSONObject localJSONObject = new JSONObject(response);
                boolean flag = localJSONObject.getBoolean("response_data");
                // A false reply, or a missing key that raises JSONException, leaves cacheHit false
                // and changes nothing locally.
                if (flag) {
                    resultEvent.cacheHit = true;
                    resultEvent.response = actionValue;

                    SongFriendsCircleItem tempSong = (SongFriendsCircleItem) songItem;

                    // The item is changed in place, so anything holding the same object sees the
                    // new value before the events arrive.
                    switch (actionType) {
                        case 1:
                            tempSong.mDesc = (String) actionValue;
                            // The specific notice is posted before the general result event below.
                            Event eventDesc = new Event(221);
                            EventDispatcher.getInstance().post(eventDesc);
                            break;
                        case 2:
                            tempSong.mPrivacy = 0;
                            Event eventPrivacy = new Event(223);
                            EventDispatcher.getInstance().post(eventPrivacy);
                            break;
                    }

                    // The edited item is written to the feed cache for both action types.
                    SongFeedCache.getInstance().saveSongItem(tempSong);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultEvent.parseError = true;
            }
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

    public class ModifyResponseHandler extends HttpHelper2.ResponseHandler {
        @Override
        public void onSuccessResult(int errorCode, Header[] headers, byte[] datas) {
            TaskExecutors.getInstance().executeShort(new ModifyResultRunnable(datas));
        }

        @Override
        public void onFailureResult(int errorCode, Header[] headers, byte[] datas, Throwable throwable) {
            resultEvent.netInvalid = true;
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

}
