/*
 * Confirms the deletion of a downloaded song shown in OrderSongFragment. It removes the song's
 * database row, and if that succeeds it cancels any download, deletes both accompaniment files and
 * posts event 9202 with the song id.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.ToastUtils;

/**
 * 歌曲删除确认事件。
 */
class SongDeleteListener implements DialogHelper.DialogClickListener {

    private final Song song;
    private final OrderSongFragment outerFragment;

    SongDeleteListener(OrderSongFragment outerFragment, Song song) {
        super();
        this.outerFragment = outerFragment;
        this.song = song;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // Rows are matched by both song id and owning uid; a count above zero counts as success.
        int delete = SongDao
                .getInstance(outerFragment.getActivity()).deleteSong(
                        song.getSongId(), song.getBelongUid());
        if (delete > 0) {
            SongDownloadManager.getInstance().cancelDownload(song);
            FileUtils.deleteFile(ApiUrls.accompanyDir +song.getSongId());
            FileUtils.deleteFile(ApiUrls.accompanyDir + song.getSongId()+".hsing");
            ToastUtils.show(outerFragment.getActivity(),
                    R.string.delete_success);
            EventDispatcher.Event event = new EventDispatcher.Event(9202);
            event.payload = song.getSongId();
            EventDispatcher.getInstance().post(event);
        } else {
            ToastUtils.show(outerFragment.getActivity(),
                    R.string.delete_fail);
        }
        // The song leaves the fragment's list and the view refreshes whether or not the database
        // delete succeeded, and only then is the dialog cancelled.
        outerFragment.songs.remove(song);
        outerFragment.updateEmptyView();
        outerFragment.adapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
