/*
 * Deletes one of the user's songs on the server. Once the server confirms, it lowers the saved
 * song count and removes the song from the local works table. execute() posts the request. Success
 * bytes are parsed on a short-task executor and failures post at once, and both paths use one
 * result event. The song type only picks the event code and is not sent.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.UserWorksDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.quavovo.hsing.cache.SongDeleteTask.java
 */
public class SongDeleteTask {
    private int songId;
    private int songType;
    private Event resultEvent;

    public SongDeleteTask(int id, int type) {
        songId = id;
        songType = type;
        // Types 0 and 1 report through event 201, and type 2 through event 211.
        if (0 == songType || 1 == songType) {
            resultEvent = new Event(201);
        } else if (2 == songType) {
            resultEvent = new Event(211);
        }
    }

    public void execute() {
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.put("action", "DeleteSong");
        localRequestParams.put("uid", HSingApplication.getInstance().getUid());
        localRequestParams.put("token", HSingApplication.getInstance().getToken());
        localRequestParams.put("sid", songId);
        HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, localRequestParams, null, 0, 0, null,
                new DeleteResponseHandler());
    }

    private class DeleteResultRunnable implements Runnable {
        private byte[] datas;

        public DeleteResultRunnable(byte[] datas) {
            this.datas = datas;
        }

        @Override
        public void run() {
            String response = new String(datas);
            resultEvent.cacheHit = false;
            try {
                JSONObject localJSONObject = new JSONObject(response);
                // A missing response_data key raises JSONException and sets parseError.
                boolean flag = localJSONObject.getBoolean("response_data");
                // A false reply posts the event with cacheHit false and no error flag set.
                if (flag) {
                    resultEvent.cacheHit = true;
                    // The count is clamped at zero: a stored 0 would become -1 and is saved as 0
                    // instead.
                    int count = AppPrefs.getInstance().getMusicAmount() - 1;
                    if (count < 0) {
                        AppPrefs.getInstance().setMusicAmount(0);
                    } else {
                        AppPrefs.getInstance().setMusicAmount(count);
                    }

                    UserWorksDao.getInstance(HSingApplication.getInstance()).deleteById(songId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultEvent.parseError = true;
            }
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

    private class DeleteResponseHandler extends HttpHelper2.ResponseHandler {
        @Override
        public void onSuccessResult(int errorCode, Header[] headers, byte[] datas) {
            // Preference and database work happen on the executor, not in this callback.
            TaskExecutors.getInstance().executeShort(new DeleteResultRunnable(datas));
        }

        @Override
        public void onFailureResult(int errorCode, Header[] headers, byte[] datas, Throwable throwable) {
            resultEvent.netInvalid = true;
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

}
