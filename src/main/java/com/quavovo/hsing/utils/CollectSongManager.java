/*
 * Keeps the current user's collected song ids and the song details fetched for them, and calls the
 * index endpoint to read, add and remove collections. Each request passes a task type (1 list, 2
 * songs, 3 add, 4 delete), and onResult switches on it to route the reply to registered listeners.
 * The usual order is that requestCollectList fills collectIds, and then loadCollectSongs pages
 * through those ids 20 at a time. Page 0 first replays a per-user cache file and later overwrites
 * that file with the fresh reply. The songs list is built up page by page and is handed out only
 * as copies.
 */
package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectSongManager implements HttpHelper2.ResultCallback{
	private static CollectSongManager instance;
	private ArrayList<CollectSongListener> listeners = new ArrayList<>();
	/**
	 * Holds the collected ids in order. Position here defines the paging order, and addCollect
	 * puts new ids at the front.
	 */
	private Vector<Integer> collectIds = new Vector<>();
	private Vector<SongFriendsCircleItem> songs = new Vector<>();
	
	public static interface CollectSongListener{
		void onSongsLoaded(ArrayList<SongFriendsCircleItem> songs, int newAddedCount);
		void onCollectAdded(boolean isSuccess);
		void onCollectDeleted(boolean isSuccess);
	}
	
	private CollectSongManager(){
	}
	
	public static CollectSongManager getInstance(){
		if(instance == null){
			synchronized (CollectSongManager.class) {
				if (instance == null) {
					instance = new CollectSongManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(CollectSongListener listener){
		if(listeners == null){
			listeners = new ArrayList<>();
		}
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeListener(CollectSongListener listener){
		if(listeners != null){
			listeners.remove(listener);
		}
	}
	
	/**
	 * Drops ids and songs, but keeps the listeners and the cache file.
	 */
	public void clear(){
		collectIds.clear();
		songs.clear();
	}
	
	public void requestCollectList(int start){
		RequestParams params = new RequestParams();
		params.put("action", "GetCollectList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("start", start);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 1, null);
	}
	
	public void loadCollectSongs(int page){
		// Page 0 restarts the list: cached songs are parsed and sent to listeners at once, then
		// replaced when the network reply for page 0 arrives.
		if(page == 0){
			songs.clear();
			loadCachedSongs();
		}
		StringBuilder sids = new StringBuilder();
		int totalCount = collectIds.size();
		// With no ids, the cache file is emptied and listeners get an empty list, without any
		// request being sent.
		if(totalCount == 0){
			FileUtils.writeLine(new File(FileUtils.getDownloadDir(), "cache_collect_song_" + HSingApplication.getInstance().getUid()), "", false);
			songs.clear();
			if(listeners != null){
				for (CollectSongListener listener : listeners) {
					listener.onSongsLoaded(getSongs(), 0);
				}
			}
		} else if (!NetworkUtils.isNetworkConnected()) {
			// When offline, only the toast is shown, and listeners get no callback for this page.
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		} else{
			// Example: with 45 ids, page 2 gives start 40 and end 60, which is clamped to 45, so
			// five ids are requested. A page beyond the end leaves sids empty and sends nothing.
			int start = page * 20;
			int end = start + 20;
			end = end >= totalCount ? totalCount : end;
			for(int i = start; i < end; i++){
				sids.append(collectIds.get(i)).append(",");
			}
			if(sids.length() != 0){
				// Removes the trailing comma, so sids reads like "12,7,3".
				sids.deleteCharAt(sids.length() - 1);
				
				RequestParams params = new RequestParams();
				params.put("action", "GetMultiSong");
				params.put("uid", HSingApplication.getInstance().getUid());
				params.put("token", HSingApplication.getInstance().getToken());
				params.put("sids", sids);;
				// The page number travels as extra, so that onResult can tell parseSongs whether
				// to replace the list or append to it.
				HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 2, page);
			}
		}
	}
	
	private void loadCachedSongs(){
		parseSongs(FileUtils.readFileToString(new File(FileUtils.getDownloadDir(), "cache_collect_song_" + HSingApplication.getInstance().getUid())), 0);
	}
	
	/**
	 * Returns a fresh copy, so callers can change it without touching the shared Vector.
	 */
	public ArrayList<SongFriendsCircleItem> getSongs(){
		ArrayList<SongFriendsCircleItem> list = new ArrayList<>();
		list.addAll(songs);
		return list;
	}
	
	public int getCount(){
		return collectIds.size();
	}
	
	public void addCollect(int sid){
		RequestParams params = new RequestParams();
		params.put("action", "AddCollect");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", sid);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 3, null);
		// When online, collectIds is updated right away, independent of the server reply, which is
		// only forwarded to listeners. An id that is already present is added again.
		if(NetworkUtils.isNetworkConnected()){
			collectIds.add(0, sid);
		}
	}
	
	public void deleteCollect(int sid){
		RequestParams params = new RequestParams();
		params.put("action", "DeleteCollect");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", sid);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 4, null);
		if(NetworkUtils.isNetworkConnected()){
			// The Integer cast selects remove(Object), which removes the id by value; a plain int
			// would remove by index instead. Only the first matching entry is removed.
			collectIds.remove((Integer) sid);
		}else{
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}
	
	public boolean isCollected(int sid){
		return collectIds.contains(sid);
	}

	@Override
	public void onResult(int status, String result, int taskType, Object extra) {
		switch (taskType) {
		case 1://requestCollectList
			if(status == 200){
				try {
					JSONObject rootObj = new JSONObject(result);
					// A success reply has no "code" inside response_status. Ids arrive as JSON
					// strings and are parsed into integers.
					if(!rootObj.getJSONObject("response_status").has("code")){
						JSONArray dataArray = rootObj.getJSONArray("response_data");
						Vector<Integer> collectIds2 = new Vector<>();
						for(int i = 0; i < dataArray.length(); i++){
							collectIds2.add(Integer.valueOf((String) dataArray.get(i))); 
						}
						// The old list is replaced only after every id has parsed, so a
						// JSONException part way through keeps the previous ids.
						collectIds.clear();
						collectIds.addAll(collectIds2);
						if(!collectIds.isEmpty()){
							// The event is posted only when the list is non-empty, and it carries
							// the id count as its response.
							EventDispatcher.Event event = new EventDispatcher.Event(3901);
							event.cacheHit = true;
							event.response = collectIds.size(); 
							EventDispatcher.getInstance().post(event);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2://loadCollectSongs

			if(status == 200){
				File file = new File(FileUtils.getDownloadDir());
				if(!file.exists()){
					// Makes sure the download directory exists, because parseSongs writes the
					// page-0 cache file there.
					file.mkdirs();
				}
				parseSongs(result, (Integer) extra);
				break;
			}
			break;
		case 3://addCollect
			if(status == 200){
				try {
					JSONObject rootObj = new JSONObject(result);
					if(rootObj.has("response_data")){
						boolean isSuccess = rootObj.getBoolean("response_data");
						if(listeners != null){
							for (CollectSongListener listener : listeners) {
								listener.onCollectAdded(isSuccess);
							}
						}
					}
					// A 200 reply that lacks response_data, or one that fails to parse, breaks out
					// here with no listener callback. Only a non-200 status reaches the false
					// notification below.
					break;
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			if(listeners != null){
				for (CollectSongListener listener : listeners) {
					listener.onCollectAdded(false);
				}
			}
			break;
		case 4://deleteCollect
			if(status == 200){
				try {
					JSONObject rootObj = new JSONObject(result);
					if(rootObj.has("response_data")){
						boolean isSuccess = rootObj.getBoolean("response_data");
						if(listeners != null){
							for (CollectSongListener listener : listeners) {
								listener.onCollectDeleted(isSuccess);
							}
						}
					}
					break;
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			if(listeners != null){
				for (CollectSongListener listener : listeners) {
					listener.onCollectDeleted(false);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the cache replay and by network replies. Users listed in the reply are indexed by
	 * uid and cached, so each song can be given its singer's UserInfo; that value is null if the
	 * uid is absent. count is the raw length of the song array, including items that failed to
	 * parse and were skipped.
	 */
	private void parseSongs(String result, int page){
		int count = 0;
		try {
			JSONObject rootObj = new JSONObject(result);
			if(!rootObj.getJSONObject("response_status").has("code")){
				JSONObject dataObj = rootObj.getJSONObject("response_data");
				
				SparseArray<UserInfo> userArray = new SparseArray<>();
				if(dataObj.has("user")){
					JSONArray jUserArr = dataObj.getJSONArray("user");
					for(int i = 0; i < jUserArr.length(); i++){
						JSONObject jUserObj = jUserArr.getJSONObject(i);
						UserInfo user = UserInfo.parseFromJson(jUserObj);
						userArray.put(user.uid, user);
					}
					UserInfoManager.getInstance().cacheUsers(userArray);
				}
				ArrayList<SongFriendsCircleItem> list = new ArrayList<>();
				if(dataObj.has("song")){
					JSONArray jDataArr = dataObj.getJSONArray("song");
					count = jDataArr.length();
					for(int i = 0; i < count; i++){
						JSONObject jObj = jDataArr.getJSONObject(i);
						SongFriendsCircleItem circleItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(jObj, true);
						if(circleItem == null){
							continue;
						}
						circleItem.modify = 1;
						circleItem.mUserInfo = userArray.get(circleItem.mUid);
						list.add(circleItem);
					}
					// Page 0 stores the raw reply as the new cache and clears songs, so cached
					// entries are replaced rather than duplicated; later pages append.
					if(page == 0){
						FileUtils.writeLine(new File(FileUtils.getDownloadDir(), "cache_collect_song_" + HSingApplication.getInstance().getUid()), result, false);
						songs.clear();
					}
					songs.addAll(list);
				}
			}
		} catch (JSONException e) {
			{
				e.printStackTrace();
			}
		}
		// Listeners are notified even after a parse error or a reply with an error code. In those
		// cases count stays 0 unless the song array was reached.
		if(listeners != null){
			for (CollectSongListener listener : listeners) {
				listener.onSongsLoaded(getSongs(), count);
			}
		}
	}

}
