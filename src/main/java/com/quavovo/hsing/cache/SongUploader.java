/*
 * Uploads a recorded song with its device details and posts events about the outcome. submitUpload
 * wraps the call in UploadSongRunnable and queues it on the long pool. uploadSong builds a JSON
 * summary of the device, attaches the song file and any chorus data, and hands everything to
 * doRequest. The SongUploadHandler it passes receives both the result event and a progress event.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.CompositeKey;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class SongUploader {

	static long startTime = System.currentTimeMillis();
	static float progress = 0;
	
	/** 提交上传任务 */
	public static void submitUpload(MySong song, String description, int syncFamily) {
		Runnable uploadTask = new UploadSongRunnable(song, description, syncFamily);
		TaskExecutors.getInstance().executeLong(uploadTask);
	}
	
	public static void uploadSong(MySong song, String description, int syncFamily) {
		Event result = new Event(204);
		Event progressEvent = new Event(207);
		
		CompositeKey networkInfo = NetworkUtils.getActiveNetwork();
		String device = null;
		JSONObject json;
		json = new JSONObject();
		try {
			json.put("system", "Android " + android.os.Build.VERSION.RELEASE);
			json.put("brand", android.os.Build.BRAND);
			json.put("model", android.os.Build.MODEL);
			if (null != networkInfo) {
				// A first value of 2 is sent as mobile and any other value as wifi. A null network
				// leaves out the key.
				json.put("network", networkInfo.first == 2 ? "mobile" : "wifi");
			}
			json.put("version", PackageUtils.getVersionName(HSingApplication.getInstance()));
			json.put("headset", song.headset == 1);
			json.put("volume", song.volume);
		} catch (JSONException e) {
			e.printStackTrace();
			result.parseError = true;
			EventDispatcher.getInstance().post(result);
			return;
		}
		
		// The device details travel as a single JSON string in the device parameter, not as
		// separate fields.
		device = json.toString();

		RequestParams params = new RequestParams();
		params.put("action", "UploadSong");
		params.put("uid", "" + HSingApplication.getInstance().getUid());
		params.put("token", "" + HSingApplication.getInstance().getToken());
		params.put("name", song.SongName);
		params.put("desc", description);
		params.put("device", device);
		params.put("musicId", song.getSongID());
		params.put("type", song.mode);
		params.put("privacy", song.privacy);
				
		params.put("isSyncFamily", syncFamily);
		
		// Mode 1 adds chorus_id and mode 2 adds the lyric file named after timeSpan. Other modes
		// add nothing.
		switch (song.mode) {
			case 1:
				params.put("chorus_id", song.chorusId);
				break;
			case 2:
				File lyc = new File(ApiUrls.mySongDir, String.valueOf(song.timeSpan));
				try {
					params.put("chorusLyric", lyc);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				break;
		}
		
		// The file name is timeSpan plus .hsing inside mySongDir, so timeSpan 1234 gives
		// 1234.hsing.
		File uploadFile = new File(ApiUrls.mySongDir, song.timeSpan + ".hsing");
		try {
			params.put("song", uploadFile);
		} catch (Exception e) {
			e.printStackTrace();
			result.parseError = true;
			EventDispatcher.getInstance().post(result);
			return;
		}
		
		// Unlike the photo uploads, this call passes 30 * 1000, that is 30000, as the fifth
		// argument. The handler gets the progress event, the result event and the song.
		HttpHelper2.doRequest(ApiUrls.indexUrl, HttpMethod.POST, params, 
				null, 30 * 1000, 0, null, new SongUploadHandler(true, progressEvent, result, song));
	}
}
