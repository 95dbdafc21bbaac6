/*
 * Handles taps on the state button of a SongListAdapter row, reading the song index from the
 * button's tag. In state 0 or 1, a song that needs payment gets a loading dialog and a permission
 * request to ListenHistoryManager. The answer arrives in the adapter's onPermissionChecked,
 * matched by the position and mode sent here. Otherwise, state 0 starts an order through the
 * adapter. State 1 checks that the accompaniment file is still on disk before posting the song as
 * an event. Other states fall through the switch with no effect.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KMicJNI;

import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SongClickListener implements View.OnClickListener {

    final SongListAdapter owner;

    SongClickListener(SongListAdapter songListAdapter) {
        owner = songListAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index into owner.songs, already shifted past any header row by bindSong.
        int position = (int) v.getTag();
        Song songDownload = owner.songs.get(position);
        final String musicDir = ApiUrls.accompanyDir;
        switch (songDownload.getDownloadState()) {
            case 0:
                //订购点击订购按钮
                if(songDownload.isNeedPay()) {
                    LoadingDialog2.show(owner.activity, R.string.loading);
                    // The position and mode travel with the request so the adapter can find the
                    // song again and ignore results meant for another list.
                    ListenHistoryManager.getInstance().checkPermission(
                            songDownload.getMusicId(), position, owner.mode);
                } else {
                    owner.orderSong(songDownload);
                }
                break;

            case 1:
                //检测是否需要支付点唱
                if (songDownload.isNeedPay()) {
                    LoadingDialog2.show(owner.activity, R.string.loading);
                    ListenHistoryManager.getInstance().checkPermission(
                            songDownload.getMusicId(), position, owner.mode);
                } else {
                    // The accompaniment file is looked for at the accompaniment directory plus the
                    // song id and the ".hsing" extension.
                    File accompaniment = new File(musicDir + songDownload.getSongId() + ".hsing");
                    // If the file has gone, the song is reset to state 0 and its database record
                    // is removed, so the row shows the order button again.
                    if (!accompaniment.exists()) {
                        ToastUtils.show(HSingApplication.getInstance(), R.string.local_song_has_deleted);
                        songDownload.setDownloadState(0);
                        SongDao songDao = SongDao.getInstance(owner.activity);
                        songDao.deleteSong(songDownload.getSongId(), songDownload.getBelongUid());
                        owner.notifyItemChanged(((int) v.getTag()));
                        break;
                    }
                    List songList = new ArrayList<>();
                    if (KMicJNI.getMicItems() != null) {
                        songList.addAll(KMicJNI.getMicItems());
                    }
                    // More than 10000 entries in the microphone list blocks adding another song.
                    if (songList.size() > 10000) {
                        ToastUtils.show(owner.activity, R.string.mic_order_full);

                    } else {

                        Song song = owner.songs.get(position);
                        if(song != null){
                            // The song is handed on through the event dispatcher as a response
                            // already marked as a cache hit.
                            EventDispatcher.Event e = new EventDispatcher.Event(9210);
                            e.cacheHit = true;
                            e.response = song;
                            EventDispatcher.getInstance().post(e);
                        }
                    }

                }
                break;
        }
    }

}
