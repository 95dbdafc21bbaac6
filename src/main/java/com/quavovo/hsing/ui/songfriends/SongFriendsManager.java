/*
 * Process-wide singleton that loads the song feed and fans results out to registered
 * SongFriendsListener objects. requestSongList sends a GetFocusSongList request, and
 * FocusSongListCallback handles the reply. For the first page (lastId 0) it also starts
 * SongFriendsCacheLoader on a new thread, which posts cached items through the main-looper handler
 * to handleMessage and then onSongList. parseSongList serves both paths. It builds items, attaches
 * authors, saves each kept item to SongFeedCache and returns the id used for the next page.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.SongFeedCache;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendsManager implements Handler.Callback {
    public interface SongFriendsListener {
        void onSongList(ArrayList<SongFriendsCircleItem> songList);
        void onUserInfo(UserInfo targetUser);
        void onSongListLoaded(boolean result,
                              ArrayList<SongFriendsCircleItem> sfCircleList,
                              int offset,
                              int qty,
                              JSONArray song,
                              int lastSongId);
    }

    /**
     * Bound to the main looper so handleMessage runs on the main thread. SongFriendsCacheLoader
     * posts its list here.
     */
    Handler handler;

    private Context context;

    /**
     * Null while nobody is registered. FocusSongListCallback and handleMessage both test for null
     * before iterating.
     */
    ArrayList<SongFriendsListener> listeners;

    private static SongFriendsManager instance;

    private SongFriendsManager(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * The context of the first call is kept, and later context arguments are ignored.
     */
    public static SongFriendsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SongFriendsManager.class) {
                if (instance == null) {
                    instance = new SongFriendsManager(context);
                }
            }
        }
        return instance;
    }

    public void addListener(SongFriendsListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<SongFriendsListener>();
        }
        // A listener already registered is not added twice, so it gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SongFriendsListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            // Removing the last listener nulls the list and drops queued messages. A cached list
            // still waiting in the handler is then never delivered.
            if (listeners.size() == 0) {
                listeners.clear();
                listeners = null;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 carries the list built by SongFriendsCacheLoader.
            case 1: {
                if (listeners != null) {
                    ArrayList<SongFriendsCircleItem> cacheSongList = (ArrayList<SongFriendsCircleItem>)(msg.obj);
                    for (SongFriendsListener listener : listeners) {
                        listener.onSongList(cacheSongList);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Returns true for every message, so the handler treats each one as handled.
        return true;
    }

    public void loadFocusSongList() {
        requestSongList(0, 1);
    }

    /**
     * requestSongList(0, 10) reads the cache and asks for 10 songs from the start.
     * requestSongList(lastSongId, 10) asks for the next page only, without touching the cache.
     */
    public void requestSongList(int lastId, int qty) {
        if (lastId == 0) {
            new Thread(new SongFriendsCacheLoader(this)).start();
        }

        RequestParams songParams = new RequestParams();
        songParams.put("action", "GetFocusSongList");
        songParams.put("uid", HSingApplication.getInstance().getUid());
        songParams.put("token", HSingApplication.getInstance().getToken());
        songParams.put("id", lastId);
        songParams.put("qty", qty);
        // The callback receives lastId and qty as its offset and quantity.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, songParams, new FocusSongListCallback(this, lastId, qty), 0, null);
    }

    /**
     * Parses the song items into the list and caches them.
     *
     * @return last song id, or -1
     * @throws JSONException
     */
    final int parseSongList(ArrayList<SongFriendsCircleItem> sfCircleList,
                             JSONArray song,
                             SparseArray<UserInfo> allUserInfo) throws JSONException{
        // An empty array skips the loop and returns -1.
        int lastId = -1;
        int size = song.length();
        JSONObject songItem = null;
        SongFriendsCircleItem item = null;
        for (int j = 0; j < size; j++) {
            songItem = song.getJSONObject(j);
            item = SongFriendsCircleItem.parseSongFriendsItemFromJson(songItem);
            if (item != null) {
                item.modify = 1;

                UserInfo userInfo = null;
                // SongFriendsCacheLoader passes null here, so authors then come only from
                // UserInfoManager.
                if (allUserInfo != null) {
                    userInfo = allUserInfo.get(item.mUid);
                }

                if (userInfo == null) {
                    userInfo = UserInfoManager.getInstance().getUserInfo(item.mUid, null, null);
                }
                if (userInfo == null) {
                    // This continue skips the last-id step below, so for the final entry the id
                    // is taken here first.
                    if (j == size - 1) {
                        lastId = item.mSong.getSongId();
                    }
                    continue;
                } else {
                    item.mUserInfo = userInfo;
                }
                // Items whose author cannot be found are never added or saved.
                sfCircleList.add(item);

                //数据库保存
                SongFeedCache.getInstance().saveSongItem(item);
            }
            // For the last entry, the id comes from the parsed item when parsing worked, or else
            // from the raw "id" field. For example, three entries whose last one fails to parse
            // but has id 300 return 300.
            if(j == size - 1) {
                if (item != null) {
                    lastId = item.mSong.getSongId();
                } else if (songItem != null && songItem.has("id")) {
                    lastId = songItem.getInt("id");
                } else {
                    lastId = -1;
                }
            }
        }
        return lastId;
    }
}
