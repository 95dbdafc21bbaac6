/*
 * Uploads the cropped portrait as the user's head photo, shrinking it first when it is over 50 KB,
 * and posts one event with the result. run() builds the multipart POST and hands it to
 * requestAsync with HeadPhotoUploadCallback. On success the callback moves parsing to the short
 * pool as HeadPhotoParseTask. That task saves the returned image string on the current user and
 * decodes the local crop as the event's bitmap. Every path posts the same event object.
 */
package com.quavovo.hsing.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadPhotoUploadTask implements Runnable {

	/**
	 * Shared by run() and both inner classes. Each path sets its own flags before posting.
	 */
	private Event result = new Event(104);
	
	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("action", "UploadHeadPhoto");
		params.put("uid", "" + HSingApplication.getInstance().getUid());
		params.put("token", "" + HSingApplication.getInstance().getToken());
		File cropPhoto = new File(FileUtils.getPhotosDir(), "crop_portrait.jpg");
		File uploadPhoto;
		// The threshold is 51200 bytes, so a crop of exactly that size is sent unchanged.
		if (cropPhoto.length() > 50 * 1024) {
			// Starts as the original crop, so a failure before any compressed file exists still
			// uploads the crop.
			File fallbackPhoto = cropPhoto;
			try {
				uploadPhoto = new File(FileUtils.getPhotosDir(), "upload.jpg");
				Bitmap bitmap = BitmapFactory.decodeFile(cropPhoto.getPath());
				// Quality steps 80, 60, 40, 20, 0. Each pass overwrites upload.jpg and stops at
				// the first result of 51200 bytes or less, or after the quality 0 pass.
				int quality = 80;
				while (true) {
					OutputStream bitmapWtriter = new FileOutputStream(uploadPhoto);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bitmapWtriter);
					quality -= 20;
					bitmapWtriter.flush();
					bitmapWtriter.close();
					// quality drops before this test, so after the quality 0 pass it is -20 and
					// the loop ends whatever the file size.
					if (uploadPhoto.length() <= 50 * 1024 || quality < 0) {
						break;
					}
					// after a first pass a failure falls back to the compressed file
					fallbackPhoto = uploadPhoto;
				}
			} catch (FileNotFoundException e) {
				uploadPhoto = fallbackPhoto;
				e.printStackTrace();
			} catch (IOException e) {
				uploadPhoto = fallbackPhoto;
				e.printStackTrace();
			}
		} else {
			uploadPhoto = cropPhoto;
		}
		
		try {
			// put throws when the file cannot be opened. That is posted as a parse error, and no
			// request is sent.
			params.put("photo", uploadPhoto);
		} catch (Exception e) {
			e.printStackTrace();
			
			// photo error
			result.parseError = true;
			EventDispatcher.getInstance().post(result);
			return;
		}
		
		HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpMethod.POST, params, 
				null, 0, 0, null, new HeadPhotoUploadCallback());
	}
	
	private class HeadPhotoUploadCallback extends ResponseHandler {

		@Override
		public void onSuccessResult(int statusCode, Header[] headers,
				byte[] responseBody) {
			// headPhoto was successfully uploaded
			TaskExecutors.getInstance().executeShort(new HeadPhotoParseTask(responseBody));
		}

		@Override
		public void onFailureResult(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// network error
			result.netInvalid = true;
			EventDispatcher.getInstance().post(result);
		}
		
	}
	
	private class HeadPhotoParseTask implements Runnable {
		private byte[] body;
		
		public HeadPhotoParseTask(byte[] body) {
			this.body = body;
		}

		@Override
		public void run() {
			String response = new String(body);
			// Starts false, so a missing or empty response_data posts a miss and leaves the saved
			// user unchanged.
			result.cacheHit = false;
			UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("response_data")) {
					String headImg = json.getString("response_data");
					if (!TextUtils.isEmpty(headImg)) {
						result.cacheHit = true;
						currentUser.headImg = headImg;
						UserInfoManager.getInstance().saveUserInfo(currentUser);
						// The event bitmap is decoded from the local crop, not from upload.jpg or
						// the server's copy.
						Bitmap uploadBitmap = BitmapFactory.decodeFile(new File(
								FileUtils.getPhotosDir(), "crop_portrait.jpg").getAbsolutePath());
						result.response = uploadBitmap;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.parseError = true;
			}
			EventDispatcher.getInstance().post(result);
		}
	}

}
