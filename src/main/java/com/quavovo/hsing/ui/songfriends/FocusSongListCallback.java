/*
 * Handles the server reply to the focus song list request sent by
 * SongFriendsManager.requestSongList and passes the result to the manager's listeners. On a 200
 * reply it reads the JSON and caches the listed users through UserInfoManager. It then turns the
 * song array into items with manager.parseSongList and notifies the listeners. A first-page
 * request for one item whose first song id differs from the id stored for the current user stores
 * the new id and sends listeners only onUserInfo for that item's author. Every other case sends
 * onSongListLoaded.
 */
package com.quavovo.hsing.ui.songfriends;

import android.util.SparseArray;

import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FocusSongListCallback implements HttpHelper2.ResultCallback {
    final SongFriendsManager manager;

    /**
     * The lastId the request was sent with; 0 marks the first page.
     */
    final int offset;
    /**
     * The qty the request was sent with; 1 is what loadFocusSongList uses.
     */
    final int quantity;

    FocusSongListCallback(SongFriendsManager manager, int offset, int quantity) {
        this.manager = manager;
        this.offset = offset;
        this.quantity = quantity;
    }

    @Override
    public void onResult(int statusCode, String content, int requestId, Object tag) {
        if (statusCode == 200) {
            try {
                JSONObject resp = new JSONObject(content);
                JSONObject respStatus = resp.getJSONObject("response_status");
                // When the status carries a non-empty error string, the reply is dropped and no
                // listener is called.
                if (respStatus.has("error") && !"".equals(respStatus.getString("error"))) {
                    return;
                }
                JSONObject respData = resp.getJSONObject("response_data");

                // Users are keyed by uid so parseSongList can attach each author directly. A uid
                // missing here falls back to UserInfoManager there. If a uid appears twice, the
                // later entry replaces the earlier one.
                SparseArray<UserInfo> allUserInfo = new SparseArray<UserInfo>();
                JSONArray user = null;
                if (respData.has("user")) {
                    user = respData.getJSONArray("user");
                    UserInfo userInfo = null;
                    for (int i = 0; i < user.length(); i++) {
                        userInfo = UserInfo.parseFromJson(user.getJSONObject(i));
                        allUserInfo.put(userInfo.uid, userInfo);
                    }
                    UserInfoManager.getInstance().cacheUsers(allUserInfo);
                }

                ArrayList<SongFriendsCircleItem> sfCircleList = new ArrayList<SongFriendsCircleItem>();
                JSONArray song = null;
                // Stays 0 when the reply has no song array. parseSongList itself returns -1 for an
                // empty array.
                int lastId = 0;
                if (respData.has("song")) {
                    song = respData.getJSONArray("song");
                    lastId = manager.parseSongList(sfCircleList, song, allUserInfo);
                }

                // Only a first-page reply with at least one item is compared against the stored
                // newest song id.
                if (offset == 0 && sfCircleList.size() > 0) {
                    SongFriendsCircleItem firstItem = sfCircleList.get(0);
                    if (firstItem != null
                            && SharedPrefUtil.getInstance().getInt3("new_song_id_" + UserInfoManager.getInstance().getCurrentUser().uid, 0) != firstItem.mSong.getSongId()) {
                        SharedPrefUtil.getInstance().putInt3("new_song_id_" + UserInfoManager.getInstance().getCurrentUser().uid, firstItem.mSong.getSongId());

                        if (manager.listeners != null) {
                            // When quantity is 1 and the id is unchanged, or when quantity is
                            // above 1, handling falls through to onSongListLoaded below.
                            if (quantity == 1) {
                                for (SongFriendsManager.SongFriendsListener listener : manager.listeners) {
                                    listener.onUserInfo(firstItem.mUserInfo);
                                }
                                return;
                            }
                        }
                    }
                }
                if (manager.listeners != null) {
                    for (SongFriendsManager.SongFriendsListener listener : manager.listeners) {
                        listener.onSongListLoaded(true, sfCircleList, offset, quantity, song, lastId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (manager.listeners != null) {
                // A failed single-item request stays silent. Other sizes get result false, a null
                // list and lastSongId 0.
                if (quantity != 1) {
                    for (SongFriendsManager.SongFriendsListener listener : manager.listeners) {
                        listener.onSongListLoaded(false, null, offset, quantity, null, 0);
                    }
                }
            }
        }
    }
}
