/*
 * Dispatches clicks inside a chorus list row: tag1 is the clicked view id and tag2 is the row
 * position in chorusItems. The row body opens the friend's song. The join button opens
 * PersonWithChorusActivity for an owner, or KMusicActivity in mode 1 with the chorus lyric for
 * anyone else. The info area opens the more menu, and the delete button asks for confirmation.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.SongCircleMoreMenu;

class LaunchChorusItemListener implements OnIntPairListener {
    final LaunchChorusActivity activity;

    LaunchChorusItemListener(LaunchChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIntPair(int tag1, int tag2) {
        SongFriendsCircleItem item = (SongFriendsCircleItem) this.activity.chorusItems.get(tag2);
        // Written on every click, whichever view was hit, so LaunchChorusDeleteConfirmListener
        // later deletes the song of this row.
        this.activity.deletePosition = tag2;
        switch(tag1) {
            case R.id.song_friends_layout:
                this.activity.openFriendsSong(tag2);
                break;
            case R.id.song_friends_item_join_chorus:
                // An owner gets PersonWithChorusActivity with the whole item. Anyone else goes on
                // to the path below, which passes a song with the item's chorus lyric and the
                // friend's nick as singer.
                if (this.activity.isOwner) {
                    Intent chorusIntent = new Intent(this.activity, PersonWithChorusActivity.class);
                    chorusIntent.putExtra("chorus_list_sign", item);
                    this.activity.startActivity(chorusIntent);
                    break;
                }

                Song song = (Song) item.mSong.clone();
                song.lyricUrl = item.mChorusLyric;
                song.setSinger(item.mUserInfo.nick);
                Intent intent = new Intent(this.activity, KMusicActivity.class);
                intent.putExtra("song", song);
                intent.putExtra("extra_mode", 1);
                this.activity.startActivity(intent);
                break;
            case R.id.song_friends_item_info_layout:
                // isOwner is passed for both of the menu's flag arguments.
                SongCircleMoreMenu.showMoreDialog(this.activity, item, this.activity.isOwner, this.activity.isOwner, 0, tag2);
                break;
            case R.id.song_friends_delete:
                this.activity.showConfirmDialog();
        }

    }
}
