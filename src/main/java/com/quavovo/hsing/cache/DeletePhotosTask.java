/*
 * Deletes album photos on the server with one request per photo, removes each confirmed photo
 * through PhotoDao, then posts an event listing them. run() sends a POST per photo with a
 * DeletePhotoCallback bound to that photo. The callback appends successes to the shared
 * deletedPhotos list and sets flags on the shared event. After the loop, run() reports a hit only
 * if that list is non-empty.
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
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletePhotosTask implements Runnable {

	private final ArrayList<Photo> photos;
	/**
	 * Filled by the callbacks and read by run() once every request has been issued.
	 */
	private ArrayList<Photo> deletedPhotos;
	private final Event result; 
	
	public DeletePhotosTask(ArrayList<Photo> photos) {
		this.photos = photos;
		deletedPhotos = new ArrayList<Photo>();
		result = new Event(101);
	}

	@Override
	public void run() {
		// A null or empty list is rejected with an exception instead of posting an empty event.
		if (null == photos || 0 == photos.size()) throw new NullPointerException("no photo need delete");
		
		RequestParams params = new RequestParams();
		params.put("action", "DeleteAlbumPhoto");
		params.put("uid", "" + HSingApplication.getInstance().getUid());
		params.put("token", "" + HSingApplication.getInstance().getToken());
		for (Photo photo : photos) {
			// The same params object is reused, and put replaces the earlier pid, so each request
			// carries one photo id.
			params.put("pid", "" + photo.id);
			HttpHelper2.doRequest(ApiUrls.indexUrl, HttpMethod.POST, params, 
					null, 0, 0, null, new DeletePhotoCallback(photo));
		}
		if (0 != deletedPhotos.size()) { // delete some successful
			result.cacheHit = true;
			result.response = deletedPhotos;
		} else {
			result.cacheHit = false;
		}
		EventDispatcher.getInstance().post(result);
	}
	
	private class DeletePhotoCallback extends ResponseHandler {
		private Photo photo;
		
		public DeletePhotoCallback(Photo photo) {
			super(true);
			this.photo = photo;
		}

		@Override
		public void onSuccessResult(int statusCode, Header[] headers,
				byte[] responseBody) {
			parseResponse(photo, responseBody);
		}

		@Override
		public void onFailureResult(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Any failed request marks the whole event as network-invalid, even when other photos
			// were deleted.
			result.netInvalid = true;
		}
		
		public void parseResponse(Photo p, byte[] body) {
			String response = new String(body);
			try {
				// Success needs response_data to be the boolean true. A false value keeps the
				// photo out of both the list and the database delete.
				boolean isSuccess = new JSONObject(response).getBoolean("response_data");
				if (isSuccess) {
					deletedPhotos.add(p);
					PhotoDao.getInstance(HSingApplication.getInstance()).deletePhoto(
							HSingApplication.getInstance().getUid(), p.id);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				result.parseError = true;
			}
		}
	}

}
