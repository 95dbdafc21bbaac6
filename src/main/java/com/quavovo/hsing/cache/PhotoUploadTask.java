/*
 * Uploads crop_photo.jpg from the photos directory as an album photo and posts one event with the
 * outcome. upload() sends an asynchronous multipart POST with PhotoUploadCallback. A success moves
 * parsing to the short pool as PhotoParseTask, which builds a Photo from the returned id and url,
 * stores it through PhotoDao and posts it. A failure posts a network-invalid event. All three
 * paths share one event object.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.PhotoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask {

	private Event result = new Event(107);
	
	public void upload() {
		RequestParams params = new RequestParams();
		params.put("action", "UploadAlbumPhoto");
		params.put("uid", "" + HSingApplication.getInstance().getUid());
		params.put("token", "" + HSingApplication.getInstance().getToken());
		File uploadPhoto = new File(FileUtils.getPhotosDir(), "crop_photo.jpg");
		
		try {
			// Opening the file fails when it is missing. That is posted as a parse error, and no
			// request goes out.
			params.put("photo", uploadPhoto);
		} catch (Exception e) {
			e.printStackTrace();
			
			// photo error
			result.parseError = true;
			EventDispatcher.getInstance().post(result);
			return;
		}
		
		HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpMethod.POST, params, 
				null, 0, 0, null, new PhotoUploadCallback());
	}
	
	private class PhotoUploadCallback extends ResponseHandler {

		@Override
		public void onSuccessResult(int statusCode, Header[] headers,
				byte[] responseBody) {
			// album photo was successfully uploaded
			TaskExecutors.getInstance().executeShort(new PhotoParseTask(responseBody));
		}

		@Override
		public void onFailureResult(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// network error
			result.netInvalid = true;
			EventDispatcher.getInstance().post(result);
		}
		
	}
	
	private class PhotoParseTask implements Runnable {
		private byte[] body;
		
		public PhotoParseTask(byte[] body) {
			this.body = body;
		}

		@Override
		public void run() {
			String response = new String(body);
			result.cacheHit = false;
			try {
				JSONObject json = new JSONObject(response);
				// response_data must be an object holding both url and id. A missing key throws
				// and posts a parse error with cacheHit false.
				JSONObject data = json.getJSONObject("response_data");
				String path = data.getString("url");
				int id = data.getInt("id");
				Photo photo = new Photo();
				photo.id = id;
				photo.path = path;
				photo.uid = HSingApplication.getInstance().getUid();
				// A new upload is stored as not deleted, with the local clock as its creation
				// time.
				photo.delete_at = 0L;
				photo.create_at = System.currentTimeMillis();
				
				// Reached only after every key has parsed, so a partial reply never yields a
				// Photo.
				result.cacheHit = true;
				result.response = photo;
				
				// save to database
				PhotoDao.getInstance(HSingApplication.getInstance()).insertPhoto(photo);
			} catch (JSONException e) {
				e.printStackTrace();
				result.parseError = true;
			}
			
			EventDispatcher.getInstance().post(result);
		}
	}

}
