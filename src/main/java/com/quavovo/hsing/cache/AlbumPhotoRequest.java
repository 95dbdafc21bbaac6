/*
 * Loads one page of a user's album photos from the server and reports the outcome as event 106,
 * with the user id as payload. execute() sends the POST. The success callback hands the raw bytes
 * to a short-task executor, where PhotoResultRunnable parses them, refreshes the local photo table
 * on the first page and posts the event. A network failure posts the same event at once with
 * netInvalid set. Both paths share the single event object built in the constructor.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.PhotoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @FileName com.quavovo.hsing.cache.AlbumPhotoRequest.java
 */
public class AlbumPhotoRequest {
    private int userId;
    private int start;
    private int quantity;
    private Event resultEvent;

    public AlbumPhotoRequest(int uid, int pos, int qty) {
        userId = uid;
        start = pos;
        quantity = qty;
        resultEvent = new Event(106);
        resultEvent.payload = userId;
    }

    public void execute() {
        RequestParams localRequestParams = new RequestParams();
        // A start or quantity of -1 leaves that parameter out of the request.
        if (start != -1) {
            localRequestParams.put("start", start);
        }
        if (quantity != -1) {
            localRequestParams.put("qty", quantity);
        }
        localRequestParams.put("action", "GetAlbumPhoto");
        localRequestParams.put("uid", userId + "");
        localRequestParams.put("selfUid", HSingApplication.getInstance().getUid());
        localRequestParams.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, localRequestParams, null,
                0, 0, null, new PhotoResponseHandler());
    }

    private class PhotoResultRunnable implements Runnable {
        private byte[] datas;

        public PhotoResultRunnable(byte[] datas) {
            this.datas = datas;
        }

        @Override
        public void run() {
            String response = new String(datas);
            resultEvent.cacheHit = false;
            try {
                JSONObject localJSONObject = new JSONObject(response);
                JSONArray localJSONArray = localJSONObject.getJSONArray("response_data");
                // Only a non-empty array fills response and sets cacheHit. For an empty array,
                // listeners see success true with cacheHit false.
                if (localJSONArray.length() > 0) {
                    ArrayList<Photo> localArrayList = new ArrayList<>();
                    for (int i = 0; i < localJSONArray.length(); ++i) {
                        JSONObject localJSONObject1 = localJSONArray.optJSONObject(i);
                        Photo photo = Photo.parseJson(localJSONObject1);
                        localArrayList.add(photo);
                    }
                    if (localArrayList.size() > 0) {
                        resultEvent.cacheHit = true;
                        resultEvent.response = localArrayList;
                        // Only the first page (start 0) replaces the stored photos. The user's old
                        // rows are deleted before the new ones are saved, so later pages never
                        // touch the database.
                        if (start == 0) {
                            PhotoDao localPhotoDao = PhotoDao.getInstance(HSingApplication.getInstance());
                            localPhotoDao.deletePhotosOfUser(userId);
                            localPhotoDao.savePhotos(userId, localArrayList);
                        }
                    }
                } else {
                    resultEvent.success = true;
                    if (start == 0) {
                        PhotoDao.getInstance(HSingApplication.getInstance()).deletePhotosOfUser(userId);
                    }
                }
            } catch (Exception e) {
                // Any exception lands here and sets parseError, including one from Photo.parseJson
                // or from a missing response_data. The event is still posted below.
                e.printStackTrace();
                resultEvent.parseError = true;
            }
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

    private class PhotoResponseHandler extends HttpHelper2.ResponseHandler {
        @Override
        public void onSuccessResult(int errorCode, Header[] headers, byte[] datas) {
            // Parsing and database work run on the executor rather than in this callback.
            TaskExecutors.getInstance().executeShort(new PhotoResultRunnable(datas));
        }

        @Override
        public void onFailureResult(int errorCode, Header[] headers, byte[] datas, Throwable throwable) {
            resultEvent.netInvalid = true;
            EventDispatcher.getInstance().post(resultEvent);
        }
    }
}
