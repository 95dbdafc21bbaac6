/*
 * Reads the current user's cached song circle JSON array from the download directory, meant to run
 * on a background thread. It parses the array with SongFriendsManager.parseSongList, passing no
 * user map, so authors come from UserInfoManager. A non-empty result is posted to the manager's
 * main-looper handler as message 1.
 */
package com.quavovo.hsing.ui.songfriends;

import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class SongFriendsCacheLoader implements Runnable {
    final SongFriendsManager manager;

    SongFriendsCacheLoader(SongFriendsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ArrayList<SongFriendsCircleItem> sfCircleList = new ArrayList<SongFriendsCircleItem>();
        File file = new File(FileUtils.getDownloadDir(), "cache_song_friends_circle_" + HSingApplication.getInstance().getUid());
        String cacheString = FileUtils.readFileToString(file);
        JSONArray song = null;
        try {
            song = new JSONArray(cacheString);
            // Items parsed before a JSONException stay in the list and are still posted.
            manager.parseSongList(sfCircleList, song, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When nothing could be parsed, nothing is posted, so onSongList fires only with real
        // cached items.
        if (sfCircleList == null || sfCircleList.size() == 0) {
            return;
        }
        Message.obtain(manager.handler, 1, sfCircleList).sendToTarget();
    }
}
