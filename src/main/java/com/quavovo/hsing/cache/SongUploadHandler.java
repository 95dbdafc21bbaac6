/*
 * Handles the reply to a song upload. During the transfer it throttles progress events. On
 * completion it either reports the server's error code or records the new upload locally and posts
 * the resulting feed item. The throttle keeps its state in static fields on SongUploader, so all
 * handlers share one clock and one high-water mark. Every finished request posts the result event
 * once, and failures are also logged through HttpReporter.
 */
package com.quavovo.hsing.cache;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.database.UserWorksDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SongUploadHandler extends HttpHelper2.ResponseHandler {
    final MySong uploadSong;
    final Event resultEvent;
    final Event progressEvent;

    SongUploadHandler(boolean handleByUIThread, Event progress, Event result, MySong localSong) {
        super(handleByUIThread);
        progressEvent = progress;
        resultEvent = result;
        uploadSong = localSong;
    }

    @Override
    public void onRequestStart() {
        // Resets the shared throttle so each upload starts reporting from zero.
        SongUploader.startTime = System.currentTimeMillis();
        SongUploader.progress = 0;
    }

    @Override
    public void onProgressUpdate(int current, int total) {
        float percent = (float) current / (float) total;
        long now = System.currentTimeMillis();
        // Posts only when more than 300 ms have passed since the last post and the fraction has
        // grown. Example: starting at 0 ms, a value of 0.1 at 200 ms is dropped, while 0.2 at 350
        // ms is posted and becomes the new baseline.
        if (now - SongUploader.startTime > 300 && percent > SongUploader.progress) {
            SongUploader.startTime = now;
            SongUploader.progress = percent;
            progressEvent.response = percent;
            EventDispatcher.getInstance().post(progressEvent);
        }
    }

    @Override
    public void onSuccessResult(int errorCode, Header[] headers, byte[] datas) {
        String decodeString = new String(datas);
        try {
            JSONObject mainJsonObject = new JSONObject(decodeString);
            JSONObject responseObject = mainJsonObject.getJSONObject("response_status");
            // A code in response_status marks a server-side failure. payload gets the code and
            // message gets any error text; cacheHit is not set on this path.
            if (responseObject.has("code")) {
                int statusCode = responseObject.getInt("code");

                HttpReporter.logEvent2("upload_works_fail", HSingApplication.getInstance().getString(R.string.upload_fail) + statusCode);

                resultEvent.payload = statusCode;
                if (responseObject.has("error")) {
                    String errorMessage = responseObject.getString("error");
                    resultEvent.message = errorMessage;
                }
            } else {
                // Without a code, the upload succeeded. A missing response_status or response_data
                // throws and falls into the parse-error path.
                JSONObject songObject = mainJsonObject.getJSONObject("response_data");
                int songId = songObject.getInt("id");
                uploadSong.UploadId = songId;
                // The local row is updated only when the song was not yet marked as uploaded.
                if (uploadSong.isUpLoad == 0) {
                    uploadSong.isUpLoad = 1;
                    MySongDb.getInstance(HSingApplication.getInstance()).update(uploadSong);
                }

                int count = AppPrefs.getInstance().getMusicAmount();
                // A negative stored count restarts at 1; otherwise it grows by one.
                if (count < 0) {
                    AppPrefs.getInstance().setMusicAmount(1);
                } else {
                    AppPrefs.getInstance().setMusicAmount(++count);
                }

                SongFriendsCircleItem songFeedItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(songObject);
                UserWorksDao.getInstance(HSingApplication.getInstance()).save(songFeedItem);

                resultEvent.cacheHit = true;
                // request carries the song URL and response carries the parsed feed item for
                // listeners.
                resultEvent.request = songFeedItem.mSong.getSongUrl();
                resultEvent.response = songFeedItem;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultEvent.parseError = true;

            // The raw response text is logged so the unparsed reply can be inspected.
            HttpReporter.logEvent2("upload_works_fail", HSingApplication.getInstance().getString(R.string.upload_fail) + " : " + decodeString);
        }
        EventDispatcher.getInstance().post(resultEvent);
    }

    @Override
    public void onFailureResult(int erroCode, Header[] headers, byte[] datas, Throwable arg3) {
        resultEvent.netInvalid = true;
        resultEvent.payload = erroCode;

        // The event is posted before the failure is logged. When there is no throwable, the log
        // entry ends with the suffix -100.
        if (arg3 != null) {
            resultEvent.request = arg3.getMessage();
        }
        EventDispatcher.getInstance().post(resultEvent);

        String error = HSingApplication.getInstance().getString(R.string.upload_fail) + "-100";
        if (arg3 != null) {
            error = HSingApplication.getInstance().getString(R.string.upload_fail) + " --> " + arg3.toString();
        }

        HttpReporter.logEvent2("upload_works_fail", error);
    }
}
