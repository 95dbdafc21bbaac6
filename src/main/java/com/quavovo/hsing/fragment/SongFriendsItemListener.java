/*
 * Routes taps on song-friends rows to actions on SongFriendsFragment: opening the song pager,
 * starting a chorus recording in KMusicActivity, or showing the delete dialog. It stores the
 * tapped position first, so the delete dialog's confirm handler knows which item to remove.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.UserInfoManager;

class SongFriendsItemListener implements OnIntPairListener {
    final SongFriendsFragment fragment;

    SongFriendsItemListener(SongFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIntPair(int arg1, int position) {
        // Stored on every tap, even for view ids that are not handled.
        fragment.selectedPosition = position;
        switch (arg1) {
            case R.id.song_friends_layout:
                fragment.openFriendsSong(position);
                break;
            case R.id.song_friends_item_join_chorus:
                SongFriendsCircleItem item = fragment.items.get(position);
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(item.mUid, null, null);
                // The changes below are made on a clone of the feed item's song: the chorus lyric
                // becomes its lyric URL, and the author's nick becomes the singer when user info
                // is found.
                Song song = (Song)item.mSong.clone();
                song.lyricUrl = item.mChorusLyric;
                if (userInfo != null) {
                    song.setSinger(userInfo.nick);
                }
                Intent intent = new Intent(fragment.getContext(), KMusicActivity.class);
                intent.putExtra("song", song);
                intent.putExtra("extra_mode", 1);
                fragment.startActivity(intent);
                break;
            case R.id.song_friends_delete:
                fragment.showDeleteDialog();
                break;
        }
    }
}
