package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.model.Song;

/**
 * Copies download state onto every matching song in the search list, not just the first.
 * resultAdapter may still be null when this runs.
 */
class SearchSongUpdateTask implements Runnable {

    final SearchActivity activity;
    final Song song;

    SearchSongUpdateTask(SearchActivity activity, Song song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void run() {
        for (Song item : activity.songs) {
            if (item.getSongId() == song.getSongId()) {
                item.setDownloadProgress(song.getDownloadProgress());
                item.setDownloadState(song.getDownloadState());
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
