/*
 * Handles a song tap in the issue grid. It gathers the SongId of every song in the first issue
 * module, in list order, and opens FriendsSongActivity with that id list and the tapped grid
 * position. A null song list gives an empty id list.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import java.util.ArrayList;

class IssueSongListener implements GoodVoicePastRankAdapter2.OnItemClickListener {
    final HomeRecomAdapter owner;

    IssueSongListener(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onItemClick(int position) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<SongFriendsCircleItem> mSongList = this.owner.issueModules.get(0).getSongList();
        if (mSongList != null) {
            for (int i = 0; i < mSongList.size(); ++i) {
                ids.add(mSongList.get(i).mSong.SongId);
            }
        }
        Intent mIntent = new Intent(this.owner.context, FriendsSongActivity.class);
        mIntent.putExtra("extra_ids", ids);
        mIntent.putExtra("extra_position", position);
        this.owner.context.startActivity(mIntent);
    }
}
