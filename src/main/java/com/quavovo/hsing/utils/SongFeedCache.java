/*
 * Keeps song feed items in an in-memory LRU cache backed by UserWorksDao and refreshes them from
 * the server. getSongItem looks in memory, then in the database, and starts a GetSongInfo request
 * on every path. SongInfoResponseHandler then saves a fresh item through saveSongItem or deletes
 * the song through deleteSongItem, so memory and database change together.
 */
package com.quavovo.hsing.utils;

import android.support.v4.util.LruCache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.UserWorksDao;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;

public class SongFeedCache {
	private static volatile SongFeedCache instance=null;
	public static SongFeedCache getInstance(){
		if (instance==null) {
			synchronized (SongFeedCache.class) {
				if (instance==null) {
					instance=new SongFeedCache();
				}
			}
		}
		return instance;
	}
	
	public interface SongInfoCallback{
		void onSongInfo(boolean success,int errcode,int songId,SongFriendsCircleItem item,Object extra);
	}
	
	/**
	 * Keyed by song id; with the default entry size each item counts as one, so at most 1024 songs
	 * are kept and the least recently used one is evicted.
	 */
	private LruCache<Integer, SongFriendsCircleItem> cache = new LruCache<Integer, SongFriendsCircleItem>(1024);

	private SongFeedCache() {
	}

	public SongFriendsCircleItem getCached(int songId) {
		return cache.get(songId);
	}

	private void putCached(SongFriendsCircleItem item) {
		// The key is the id of the item's own song, so item.mSong must be set.
		cache.put(item.mSong.getSongId(), item);
	}

	private void removeCached(int key) {
		cache.remove(key);
	}

	public void saveSongItem(SongFriendsCircleItem item) {
		putCached(item);
		item.modify = System.currentTimeMillis();
		UserWorksDao dao = UserWorksDao.getInstance(HSingApplication.getInstance());
		dao.save(item);
	}
	
	public void deleteSongItem(int songId) {
		removeCached(songId);
		UserWorksDao dao = UserWorksDao.getInstance(HSingApplication.getInstance());
		dao.deleteById(songId);
	}
	/**
	 * get song item from memory cache or database and refresh it from the server;
	 * the callback is only used when neither has a usable item
	 * @param songId
	 * @param callback
	 * @param arg
	 * @return item (null if not found locally)
	 */
	public SongFriendsCircleItem getSongItem(int songId, SongInfoCallback callback, Object arg) {
		SongFriendsCircleItem item = getCached(songId);
		// An item without mUserInfo counts as missing and falls through to the database, then to
		// the network.
		if (item == null || item.mUserInfo == null) {
			UserWorksDao dao = UserWorksDao.getInstance(HSingApplication.getInstance());
			item = dao.findById(songId);
			if (item == null || item.mUserInfo == null) {
				// Only on this path does the caller's callback go to the request. When a local
				// item is returned, the refresh runs with no callback and the caller uses the
				// returned item.
				fetchSongInfo(songId, callback, arg);
				item = null;
			} else {
				putCached(item);
				fetchSongInfo(songId, null, null);
			}
		} else {
			fetchSongInfo(songId, null, null);
		}
		return item;
	}

	private void fetchSongInfo(int songId, SongInfoCallback callback,Object arg) {
		RequestParams params = new RequestParams();
		params.put("action", "GetSongInfo");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid",songId);
		HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, new SongInfoResponseHandler(this, songId, callback), 0, arg);
	}
}
