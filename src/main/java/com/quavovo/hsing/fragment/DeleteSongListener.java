/*
 * Positive-button handler for the delete-song dialog that removes one song from every place the
 * fragment keeps it: the current user's row in SongDao, two accompaniment files and a lyric mark
 * file on disk, the fragment's in-memory list, and the adapter's view. The song id is posted on
 * event 10102 only when a matching in-memory entry was found, and the dialog is cancelled last.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteSongListener implements DialogHelper.DialogClickListener {
    final DownloadedSongsFragment fragment;
    final Song song;

    DeleteSongListener(DownloadedSongsFragment fragment, Song song) {
        this.fragment = fragment;
        this.song = song;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int index) {
        // delete from db
        SongDao.getInstance(fragment.getContext()).deleteSong(song.getSongId(), HSingApplication.getInstance().getUid());

        // delete from file system
        FileUtils.deleteFile(ApiUrls.accompanyDir + song.getSongId());
        // Two files are tried under the accompaniment directory, one named by the bare song id and
        // one with the .hsing suffix.
        FileUtils.deleteFile(ApiUrls.accompanyDir + song.getSongId() + ".hsing");
        FileUtils.deleteFile(FileUtils.getLyricDir() + "/lyric_mark_" + song.getSongId());

        // delete from memory
        int s = fragment.songs.size();
        // Entries match by song id, not by object identity. The loop exits right after the
        // removal, so the size cached in s is never used against the shorter list; with no match
        // nothing is removed and no event is posted.
        for (int i = 0; i < s; i++) {
            if (fragment.songs.get(i).getSongId() == song.getSongId()) {
                fragment.songs.remove(i);

                // Notify the event dispatcher
                EventDispatcher.Event event = new EventDispatcher.Event(10102);
                event.payload = song.getSongId();
                EventDispatcher.getInstance().post(event);
                break;
            }
        }

        // update recycler view
        if (fragment.songs.size() == 0) {
            fragment.noDataView.showNoData();
            fragment.recyclerView.setVisibility(View.GONE);
        }
        fragment.adapter.setSongs(fragment.songs);
        dialog.cancel();
    }
}
