/*
 * Loads a locally cached song list for one of five list event ids and posts the result through the
 * EventDispatcher. run picks a cache file name from the event id, reads that file under the
 * download directory, and turns its "response_data" into SongFriendsCircleItem objects, attaching
 * each song's poster from the "user" array. The same Event object carries the id in and carries
 * cacheHit, response and, for the area list, payload out. It is posted once per run for the five
 * known ids and not at all for any other id.
 */
package com.quavovo.hsing.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ZoneNames;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListCacheTask implements Runnable {
	private EventDispatcher.Event request;
	private String cacheName;

	public SongListCacheTask(int eventId) {
		request = new EventDispatcher.Event(eventId);
	}

	@Override
	public void run() {
		switch (request.id) {
		case 501:
			cacheName = "recommend";
			break;
		case 503:
			cacheName = "new_song";
			break;
		case 505:
			// The area comes from the saved preference, falling back to the current zone name. It
			// is also stored in payload, so the posted event names the area; for example, area "X"
			// reads "area/area_song_X" under the download directory.
			String areaName = AppPrefs.getInstance().getString2("key_rank_area_name", ZoneNames.getCurrentZoneName());
			cacheName = "area/area_song_" + areaName;
			request.payload = areaName;
			break;
		case 507:
			cacheName = "official_song";
			break;
		case 509:
			cacheName = "chorus_song";
			break;
		default:
			return;
		}

		String localPath = FileUtils.getDownloadDir() + "/" + cacheName;
		File cacheFile = new File(localPath);
		File dir = cacheFile.getParentFile();
		// Area caches sit in a subdirectory, so the parent directory is created before the read.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String cacheStr = FileUtils.readFileToString(cacheFile);
		// This is reset before reading, so an empty file, a parse failure or a list with no
		// parsable songs all post with cacheHit false.
		request.cacheHit = false;
		if (TextUtils.isEmpty(cacheStr)) {
			EventDispatcher.getInstance().post(request);
		} else {
			try {
				JSONObject json = new JSONObject(cacheStr).getJSONObject("response_data");
				// Users are indexed by uid so each song's mUid can find its poster; a song whose
				// uid is not in the array gets a null mUserInfo.
				SparseArray<UserInfo> users = new SparseArray<UserInfo>();
				if (json.has("user")) {
					JSONArray array = json.getJSONArray("user");
					for (int i = 0; i < array.length(); i++) {
						UserInfo user = UserInfo.parseFromJson(array.getJSONObject(i));
						users.put(user.uid, user);
					}
				}
				if (json.has("song")) {
					JSONArray array = json.getJSONArray("song");
					if (array.length() > 0) {
						ArrayList<SongFriendsCircleItem> songs = new ArrayList<SongFriendsCircleItem>();
						for (int i = 0; i < array.length(); i++) {
							SongFriendsCircleItem song = SongFriendsCircleItem.parseSongFriendsItemFromJson(array
									.getJSONObject(i));
							if (song != null) {
								song.mUserInfo = users.get(song.mUid);
								songs.add(song);
							}
						}
						// response is set, together with cacheHit, only when at least one song
						// parsed.
						if (songs.size() > 0) {
							request.cacheHit = true;
							request.response = songs;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			EventDispatcher.getInstance().post(request);
		}
	}
}
