/*
 * Builds a recommendation module from JSON. getSongs parses the user list and the song list and
 * joins each song to its user by uid; the two public parsers then add module metadata. As a side
 * effect, parsed users are handed to UserInfoManager's cache. Both parsers return null when no
 * song could be parsed, so callers must handle null.
 */
package com.quavovo.hsing.model;

import android.util.SparseArray;

import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomModule {
	private int moduleId;
	private String moduleName;
	private ArrayList<SongFriendsCircleItem> songList;
	private String url;
	private int issue_id;
	private String issue_name;
	private int status;

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public ArrayList<SongFriendsCircleItem> getSongList() {
		return songList;
	}

	public void setSongList(ArrayList<SongFriendsCircleItem> songList) {
		this.songList = songList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public String getIssue_name() {
		return issue_name;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Metadata keys are read only after getSongs succeeds, so a module without songs is dropped
	 * even if it has a name and id.
	 */
	public static RecomModule parseModuleFromJson(JSONObject jsonObj)
			throws JSONException {

		RecomModule recomModule = getSongs(jsonObj);
		if (recomModule == null) {
			return null;
		}

		if (jsonObj.has("name")) {
			recomModule.setModuleName(jsonObj.getString("name"));
		}

		if (jsonObj.has("id")) {
			recomModule.setModuleId(jsonObj.getInt("id"));
		}

		if (jsonObj.has("url")) {
			recomModule.setUrl(jsonObj.getString("url"));
		}
		if (jsonObj.has("issue_id")) {
			recomModule.setIssue_id(jsonObj.getInt("issue_id"));
		}
		if (jsonObj.has("issue_name")) {
			recomModule.setIssue_name(jsonObj.getString("issue_name"));
		}
		if (jsonObj.has("status")) {
			recomModule.setStatus(jsonObj.getInt("status"));
		}

		return recomModule;
	}

	/**
	 * Fills only the song list and stores the "id" value, read as a string, in the module name.
	 * All other metadata stays at its defaults.
	 */
	public static RecomModule parseMoreSongFromJson(JSONObject jsonObj)
			throws JSONException {

		RecomModule recomModule = getSongs(jsonObj);

		if (recomModule != null && jsonObj.has("id")) {
			recomModule.setModuleName(jsonObj.getString("id"));
		}

		return recomModule;
	}

	/**
	 * Users are parsed first so that songs can be matched to them. The user map is a SparseArray
	 * keyed by uid, so a repeated uid keeps the last user.
	 */
	public static RecomModule getSongs(JSONObject jsonObj) throws JSONException {
		RecomModule recomModule = new RecomModule();
		ArrayList<SongFriendsCircleItem> songList = new ArrayList<SongFriendsCircleItem>();

		SparseArray<UserInfo> userMap = new SparseArray<UserInfo>();

		if (jsonObj.has("user")) {
			JSONArray jsonArrayUser = jsonObj.getJSONArray("user");
			for (int i = 0; i < jsonArrayUser.length(); i++) {
				JSONObject item = jsonArrayUser.getJSONObject(i);
				UserInfo userInfo = UserInfo.parseFromJson(item);
				userMap.put(userInfo.uid, userInfo);
			}

			// The whole map is cached once, after the loop, and only when a "user" key exists.
			UserInfoManager.getInstance().cacheUsers(userMap);
		}

		if (jsonObj.has("song")) {
			JSONArray jsonArray = jsonObj.getJSONArray("song");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SongFriendsCircleItem songFriendsCircleItem = SongFriendsCircleItem
							.parseSongFriendsItemFromJson(jsonObject);
					if (songFriendsCircleItem != null) {
						// A song whose uid has no matching user gets a null mUserInfo, since
						// SparseArray.get returns null for absent keys.
						songFriendsCircleItem.mUserInfo = userMap
								.get(songFriendsCircleItem.mUid);
						songList.add(songFriendsCircleItem);
					}

				}
			}
		}

		// An empty result, such as a missing or empty "song" array, yields null rather than an
		// empty module.
		if (songList.size() == 0) {
			return null;
		} else {
			recomModule.setSongList(songList);
		}
		return recomModule;
	}

}
